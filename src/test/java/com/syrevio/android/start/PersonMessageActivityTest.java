package com.syrevio.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.LoginActivity;
import com.syrevio.android.ui.activity.PersonMessageActivity;
import com.syrevio.android.util.TheCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonMessageActivityTest extends StartTestBase {

    private PersonMessageActivity open(String aid, String nick) {
        Intent in = new Intent().putExtra(c.getKEY_AID(), aid).putExtra(c.getKEY_NICK(), nick);
        return Robolectric.buildActivity(PersonMessageActivity.class, in).setup().get();
    }

    @Test
    public void aStrangerGetsTheAddButtonAndOneselfTheLogOut() throws Exception {
        String me = register("小王", "13812345678", "secret1");
        String other = register("小李", "13900001111", "secret2");
        signIn(me, "小王");
        final PersonMessageActivity stranger = open(other, "小李");
        waitFor(() -> stranger.findViewById(R.id.add_friends).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, stranger.findViewById(R.id.exit).getVisibility());
        assertEquals("小李", ((android.widget.TextView) stranger.findViewById(R.id.nick)).getText().toString());

        new TheCacheUtils(RuntimeEnvironment.getApplication()).writeStr("pwd", "secret1");
        final PersonMessageActivity own = open(me, "小王");
        waitFor(() -> "小王".equals(((android.widget.TextView) own.findViewById(R.id.nick)).getText().toString()));
        assertEquals(View.VISIBLE, own.findViewById(R.id.exit).getVisibility());
        own.findViewById(R.id.exit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(cached("pwd"));
        assertEquals(LoginActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void footprintsContextMenuLocatesAndDeletes() throws Exception {
        String me = register("小王", "13812345678", "secret1");
        post(me, "旧的", "30.1,120.1", "2024-01-01 10:00:00");
        post(me, "新的", "30.2,120.2", "2024-01-02 10:00:00");
        signIn(me, "小王");
        final PersonMessageActivity person = open(me, "小王");
        final ListView list = waitFor(() -> {
            ListView l = (ListView) person.findViewById(android.R.id.list);
            return l != null && l.getChildCount() > l.getHeaderViewsCount() + 1 ? l : null;
        });
        int first = list.getHeaderViewsCount();
        list.getChildAt(first + 1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 定位
        assertEquals(1, shadowOf(person).getResultCode());
        assertEquals("30.1,120.1", shadowOf(person).getResultIntent().getStringExtra("result"));

        list.getChildAt(first).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // 删除
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
        java.util.LinkedHashMap<String, Object> p = new java.util.LinkedHashMap<String, Object>();
        p.put("accountId", Long.parseLong(me));
        com.syrevio.android.po.PaginationExchange page = new com.syrevio.android.po.PaginationExchange();
        page.setPage(1);
        page.setPageSize(10);
        p.put("paginationExchange", page);
        String left = call(c.getFILTERDATA_SERVICERUL(), c.getFILTERDATA_MYPOINTDATA(), p);
        assertEquals(true, left.contains("旧的") && !left.contains("新的"));
    }
}
