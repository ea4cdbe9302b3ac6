package com.syrevio.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.MainActivity;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.LoginActivity;
import com.syrevio.android.ui.anim.CustomZoomAnimation;
import com.syrevio.android.ui.flingpage.ActContentByDefinedView;
import com.syrevio.android.util.TheCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StartTestBase {

    private void laterRun(String mobile, String pwd) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("changeData", Context.MODE_PRIVATE).edit()
                .putInt("chengeContent", 1).putString("versionContent", "1.0").commit();
        TheCacheUtils cache = new TheCacheUtils(RuntimeEnvironment.getApplication());
        cache.writeStr("mobile", mobile);
        cache.writeStr("pwd", pwd);
    }

    @Test
    public void firstRunOpensTheIntroWhoseLastPageOpensLogin() throws Exception {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(ActContentByDefinedView.class.getName(), next.getComponent().getClassName());

        final ActContentByDefinedView intro = Robolectric.buildActivity(ActContentByDefinedView.class, next).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.intro_start).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunLogsInWithTheCachedAccount() throws Exception {
        String aid = register("小王", "13812345678", "secret1");
        laterRun("13812345678", "secret1");
        new TheCacheUtils(RuntimeEnvironment.getApplication()).writeStr("aid", aid);
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(CustomZoomAnimation.class.getName(), next.getComponent().getClassName());
        assertEquals("登录成功", next.getStringExtra("message"));
        assertEquals(aid, ((SharedProject) main.getApplication()).getAid());
    }

    @Test
    public void failedLoginsRetryTwiceThenOfferTheDialog() throws Exception {
        register("小王", "13812345678", "secret1");
        laterRun("13812345678", "wrong11");
        Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_main_conn_fail),
                shadowOf(dialog).getMessage().toString());
    }
}
