package com.syrevio.android.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.AddFriendActivity;
import com.syrevio.android.ui.activity.ChatActivity;
import com.syrevio.android.ui.activity.MyFriendsActivity;
import com.syrevio.android.ui.activity.SearchFriendActivity;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyFriendsActivityTest extends StartTestBase {

    private void befriend(String me, String other) {
        LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("addAid", Long.parseLong(other));
        p.put("aid", Long.parseLong(me));
        call(c.getFILTERDATA_SERVICERUL(), c.getFILTERDATA_ADDFRIENDSDATA(), p);
        p.put("addAid", Long.parseLong(me));
        p.put("aid", Long.parseLong(other));
        call(c.getFILTERDATA_SERVICERUL(), c.getFILTERDATA_ACCEPTADDFRIENDDATA(), p);
    }

    @Test
    public void friendsAreGroupedAChildOpensTheChatAndALongPressDeletes() throws Exception {
        String me = register("小王", "13812345678", "secret1");
        befriend(me, register("小李", "13900001111", "secret2"));
        befriend(me, register("小张", "13900002222", "secret3"));
        signIn(me, "小王");
        final MyFriendsActivity friends = Robolectric.setupActivity(MyFriendsActivity.class);
        final ExpandableListView list = (ExpandableListView) ((ViewGroup) friends.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("小李", chat.getStringExtra(c.getKEY_NICK()));

        list.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // 删除好友
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("accountId", Long.parseLong(me));
        String left = call(c.getFILTERDATA_SERVICERUL(), c.getFILTERDATA_MYFRIENDSDATA(), p);
        assertEquals(true, left.contains("小张") && !left.contains("小李"));
    }

    @Test
    public void theSearchOpensAddFriendWithItsResults() throws Exception {
        signIn(register("小王", "13812345678", "secret1"), "小王");
        register("小李", "13900001111", "secret2");
        SearchFriendActivity search = Robolectric.setupActivity(SearchFriendActivity.class);
        ((EditText) search.findViewById(R.id.search_nick)).setText("小李");
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("小李", cached("searchNick"));
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), next.getComponent().getClassName());
        final AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, next).setup().get();
        ListView results = waitFor(() -> {
            ListView l = (ListView) add.findViewById(R.id.list);
            return l.getAdapter() != null && l.getAdapter().getCount() == 1 ? l : null;
        });
        android.view.View row = results.getAdapter().getView(0, null, results);
        assertEquals("小李", ((android.widget.TextView) row.findViewById(R.id.ItemText)).getText().toString());
    }
}
