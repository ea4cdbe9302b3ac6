package com.syrevio.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.syrevio.android.po.AccountExchange;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.LoginActivity;
import com.syrevio.android.ui.activity.RegisterActivity;
import com.syrevio.android.ui.anim.CustomZoomAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends StartTestBase {

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void loginCachesTheAccountAndOpensTheMainScreenOrSaysItFailed() throws Exception {
        String aid = register("小王", "13812345678", "secret1");
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_mobile, "13812345678");
        type(login, R.id.login_password, "wrong11");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> bars(login).contains("手机号或密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(CustomZoomAnimation.class.getName(), next.getComponent().getClassName());
        assertEquals("13812345678|secret1|" + aid + "|小王",
                cached("mobile") + "|" + cached("pwd") + "|" + cached("aid") + "|" + cached("nick"));
        assertEquals(aid, ((SharedProject) login.getApplication()).getAid());

        // the next start shows the cached mobile, and the register link takes the typed one
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("13812345678", ((EditText) again.findViewById(R.id.login_mobile)).getText().toString());
        again.findViewById(R.id.login_register).performClick();
        assertEquals("13812345678", shadowOf(again).getNextStartedActivity().getStringExtra(c.getKEY_MOBILE()));
    }

    @Test
    public void registerChecksItsFieldsAndShowsTheReplies() throws Exception {
        Intent in = new Intent().putExtra(new com.syrevio.android.util.SysConstantUtils().getKEY_MOBILE(), "1234");
        final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, in).setup().get();
        type(reg, R.id.nick, "小李");
        reg.findViewById(R.id.register_next).performClick();
        assertTrue(bars(reg).contains("您输入的不是手机号"));
        type(reg, R.id.mobile, "13900001111");
        type(reg, R.id.password, "secret1");
        type(reg, R.id.checkpwd, "secret2");
        reg.findViewById(R.id.register_next).performClick();
        assertTrue(bars(reg).contains("两次输入的密码不一致"));

        type(reg, R.id.checkpwd, "secret1");
        reg.findViewById(R.id.register_next).performClick();
        Intent next = waitFor(() -> shadowOf(reg).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("注册成功，请输入密码", next.getStringExtra("message"));
        assertEquals("13900001111", cached("mobile"));
        waitFor(() -> bars(reg).contains("注册成功"));

        type(reg, R.id.checkpwd, "secret1");
        reg.findViewById(R.id.register_next).performClick();
        waitFor(() -> bars(reg).contains("手机用户已存在"));

        assertEquals("注册失败", reg.regist(new AccountExchange()));
    }
}
