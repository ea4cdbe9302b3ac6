/*
 * Drives the chat, friend and my-events screens under Robolectric against a running Server from
 * ServerTestSupport. It checks both what the screens show and what the server stores. Each test
 * starts signed in as a newly registered account. Data is seeded through the same SOAP calls the
 * app makes, and screens are built with ActivityController. Every wait goes through until, because
 * the screens hand server replies back to the main looper and only draining it lets them appear.
 */
package com.syrevio.android.chat;

import static com.syrevio.android.ServerTestSupport.idle;
import static com.syrevio.android.ServerTestSupport.register;
import static com.syrevio.android.ServerTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrevio.android.ServerTestSupport;
import com.syrevio.android.po.PaginationExchange;
import com.syrevio.android.po.StringFileExchange;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.AddFriendActivity;
import com.syrevio.android.ui.activity.ChatActivity;
import com.syrevio.android.ui.activity.MyMessageActivity;
import com.syrevio.android.ui.activity.MyThingActivity;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.TheCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;

/** Chat, pushed messages, adding a friend, friend requests and my events page, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatAreaTest {

    @Rule
    public final ServerTestSupport server = new ServerTestSupport();

    private SysConstantUtils c;
    private SharedProject shared;
    private String me;

    @Before
    public void signIn() throws Exception {
        c = new SysConstantUtils();
        // The Robolectric application is the app's SharedProject, so the aid and nick set here are
        // what the screens read as the signed-in user.
        shared = (SharedProject) RuntimeEnvironment.getApplication();
        me = register("阿明", "13800000001");
        shared.setAid(me);
        shared.setNick("阿明");
        // currentFriend is static and outlives each activity; clearing it keeps a partner from an
        // earlier test out of this one.
        ChatActivity.currentFriend = null;
    }

    @Test
    public void chatLoadsMarksReadSendsAndRefusesEmpty() throws Exception {
        String hong = register("小红", "13800000002"), gang = register("小刚", "13800000003");
        // Seeds one incoming message on the server before the chat opens, so the screen's first
        // load should show exactly one row.
        call("sendChatMsgData", "sendid", hong, "acceptid", me, "content", "在吗", "sendtime",
                "2024-01-01 10:00:00");
        ChatActivity chat = chat(hong, "小红");
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("在吗", ((TextView) row(list, 0).findViewById(R.id.chat_content)).getText());
        assertEquals("小红", ((TextView) row(list, 0).findViewById(R.id.chat_name)).getText());
        // Reads the Server's private services and chats fields by reflection and waits until the
        // stored message's read flag turns true, which shows that opening the chat reported it as
        // read.
        until(() -> (Boolean) field(((List<?>) field(field(server.get(), "services"), "chats")).get(0),
                "read"));

        ((EditText) chat.findViewById(R.id.chat_bottom_edittext)).setText("你好");
        chat.findViewById(R.id.chat_bottom_sendbutton).performClick();
        // the send runs off the UI thread: the click returns before the reply is shown
        assertEquals(1, list.getAdapter().getCount());
        until(() -> list.getAdapter().getCount() == 2);
        JSONArray talk = history(me, hong);
        assertEquals("你好", talk.getJSONObject(1).getString("content"));
        assertEquals(me, talk.getJSONObject(1).getString("sendid"));

        // Empty text must not reach the server: the prompt appears and the stored conversation
        // still holds two messages.
        send(chat, "");
        assertTrue(shown(chat, "您还没有填写信息呢..."));
        assertEquals(2, history(me, hong).length());

        // a new chat (no history yet): the first message goes to this partner
        send(chat(gang, "小刚"), "第一句");
        assertEquals("第一句", history(me, gang).getJSONObject(0).getString("content"));
        assertEquals(2, history(me, hong).length());
    }

    @Test
    public void aPushedMessageIsShownOrNotified() throws Exception {
        String hong = register("小红", "13800000002");
        call("sendChatMsgData", "sendid", hong, "acceptid", me, "content", "在吗", "sendtime",
                "2024-01-01 10:00:00");
        // Built by hand instead of with chat() so that the controller is kept for the pause and
        // resume calls below.
        Intent intent = new Intent(shared, ChatActivity.class).putExtra(c.getKEY_AID(), hong);
        ActivityController<ChatActivity> front = Robolectric.buildActivity(ChatActivity.class,
                intent.putExtra(c.getKEY_NICK(), "小红")).setup();
        final ListView list = (ListView) front.get().findViewById(R.id.chat_list);
        until(() -> list.getAdapter().getCount() == 1);
        // Asserted right after the looper drains, with no until, so a pushed message reaches the
        // open list without waiting on the server.
        push(hong, "小红", "来了");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("来了", ((TextView) row(list, 1).findViewById(R.id.chat_content)).getText());

        // not in front: a notification that opens the chat without extras
        front.pause();
        NotificationManager nm = (NotificationManager) shared
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // While paused, the same kind of push becomes exactly one notification and no new row.
        push(hong, "小红", "还在吗");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // in front again: shown, not notified
        front.resume();
        push(hong, "小红", "回来了");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent)
                .getSavedIntent();
        assertNull(open.getExtras());
        ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Opening the chat from the notification clears it. The send that follows still reaches
        // the pushing account even though the Intent named no partner.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        send(opened, "在");
        assertEquals("在", history(me, hong).getJSONObject(1).getString("content"));
    }

    @Test
    public void aPushFromAnotherFriendLeavesTheOpenChatsPartner() throws Exception {
        String hong = register("小红", "13800000002"), gang = register("小刚", "13800000003");
        ChatActivity chat = chat(hong, "小红");
        // The push comes from the third account while the chat with the second account is open.
        // The next send must still go to the second account, so a push must not change the open
        // chat's partner.
        push(gang, "小刚", "喂");
        send(chat, "你好");
        assertEquals("你好", history(me, hong).getJSONObject(0).getString("content"));
    }

    @Test
    public void addFriendListsTheMatchesAndSendsARequest() throws Exception {
        String hong = register("小红", "13800000002"), gang = register("小刚", "13800000003");
        String li = register("小丽", "13800000004");
        // Seeds the three relations the button labels check: a pending request, an accepted
        // friendship and no relation at all.
        call("addFriendsData", "addAid", me, "aid", hong);
        call("addFriendsData", "addAid", gang, "aid", me);
        call("acceptAddFriendData", "addAid", me, "aid", gang);
        // The add-friend screen takes its search keyword from the cache key searchNick. Writing it
        // before the activity is built makes the first search use it, and all three registered
        // nicks contain it.
        new TheCacheUtils(shared).writeStr("searchNick", "小");
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        final ListView list = (ListView) add.findViewById(R.id.list);
        // The adapter itself is checked too, because it is null until the first search reply has
        // been handled.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        LinkedHashMap<String, String> buttons = new LinkedHashMap<String, String>();
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            buttons.put(((TextView) row.findViewById(R.id.ItemText)).getText().toString(),
                    ((Button) row.findViewById(R.id.add_friends)).getText().toString());
        }
        assertEquals("{小红=接受, 小刚=发消息, 小丽=添加}", buttons.toString());

        row(list, 2).findViewById(R.id.add_friends).performClick();
        until(() -> shown(add, "好友请求已发送，请等待对方验证！"));
        JSONObject found = new JSONObject(call("searchFriendsData", "accountId", me, "searchNick",
                "小丽")).getJSONArray("friendsList").getJSONObject(0);
        assertEquals(li, found.getString("aid"));
        // After the request, the server reports isPass "3" for the fourth account, the state the
        // add button leads to.
        assertEquals("3", found.getString("isPass"));
    }

    @Test
    public void messagesShowARequestAndAgreeingMakesFriends() throws Exception {
        String hong = register("小红", "13800000002");
        call("addFriendsData", "addAid", me, "aid", hong);
        call("addFriendsData", "addAid", me, "aid", register("小刚", "13800000003"));
        MyMessageActivity msgs = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        final ListView list = (ListView) msgs.findViewById(R.id.msglist);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The two requests may come back in either order, so the row showing the second account is
        // found first and its index is reused below.
        final int at = "小红".equals(((TextView) row(list, 0).findViewById(R.id.ItemTitle)).getText()) ? 0 : 1;
        View row = row(list, at);
        assertEquals("小红", ((TextView) row.findViewById(R.id.ItemTitle)).getText());
        assertEquals("请求添加你为好友！", ((TextView) row.findViewById(R.id.ItemText)).getText());

        row.findViewById(R.id.agree).performClick();
        // the agree call reads the row's cached sender: draw no row again until the server has it
        JSONObject friend = until(() -> new JSONObject(call("myFriendsData", "accountId", me))
                .getJSONArray("friends").optJSONObject(0));
        assertEquals(hong, friend.getString("aid"));
        // Waits until a freshly drawn row at that index shows the agreed status, then returns that
        // view for the checks below.
        View agreed = until(() -> {
            View r = row(list, at);
            return "已同意该申请".equals(((TextView) r.findViewById(R.id.handlemsg)).getText().toString()) ? r : null;
        });
        assertEquals(View.GONE, agreed.findViewById(R.id.agree).getVisibility());
        // 小刚's pending request drawn in that row's view again: no status, both buttons
        View pending = list.getAdapter().getView(1 - at, agreed, list);
        assertEquals("", ((TextView) pending.findViewById(R.id.handlemsg)).getText().toString());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.agree).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myEventsPageRefreshDeleteAndLocate() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Twelve events one second apart, so newest-first order is fixed and the pages are
            // predictable.
            post("事件" + i, String.format("2024-01-01 10:00:%02d", i));
        }
        MyThingActivity things = Robolectric.buildActivity(MyThingActivity.class).setup().get();
        final PullToRefreshListView ptr = (PullToRefreshListView) things
                .findViewById(R.id.mything_list);
        // pages of 6 (PaginationExchange rounds the page size down to a multiple of 6)
        until(() -> events(ptr) != null && events(ptr).getCount() == 6);
        // The list's refresh listener is private, so it is read by reflection and called directly
        // instead of simulating a drag.
        PullToRefreshBase.OnRefreshListener2<ListView> pull = (PullToRefreshBase.OnRefreshListener2<ListView>)
                field(ptr, "mOnRefreshListener2");
        // Pulling up asks for the next page, which appends six more events for twelve rows.
        pull.onPullUpToRefresh(ptr);
        until(() -> events(ptr).getCount() == 12);
        post("最新", "2024-01-02 09:00:00");
        // Pulling down reloads from the first page, so the count drops back to six and the new
        // post comes first.
        pull.onPullDownToRefresh(ptr);
        until(() -> events(ptr).getCount() == 6
                && "最新".equals(((TextView) row(ptr.getRefreshableView(), 0)
                        .findViewById(R.id.artist)).getText().toString()));

        // 删除 the second row
        row(ptr.getRefreshableView(), 1).findViewById(R.id.mything_more).performClick();
        // After that refresh, the second row is the newest of the twelve first posts. The screen
        // picks the action by the item's title, and confirming the dialog deletes that event on
        // the server.
        things.onContextItemSelected(item(things, "删除"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The count goes from 6 to 5, so the row is removed locally and the list is not reloaded,
        // which would have shown six again.
        until(() -> events(ptr).getCount() == 5);
        PaginationExchange page = new PaginationExchange();
        // A page size of 24 (a multiple of 6) fetches all remaining events in one reply: thirteen
        // posted minus one deleted leaves twelve.
        page.setPageSize(24);
        String left = call("myPointData", "accountId", me, "paginationExchange", page);
        assertEquals(12, new JSONArray(left).length());
        assertFalse(left.contains("\"事件12\""));

        // 定位 the first row
        row(ptr.getRefreshableView(), 0).findViewById(R.id.mything_more).performClick();
        things.onContextItemSelected(item(things, "定位"));
        // Locating returns the row's latlng to the caller under result, with result code 1, and
        // finishes the screen.
        assertEquals(1, shadowOf(things).getResultCode());
        assertEquals("30.5,114.3", shadowOf(things).getResultIntent().getStringExtra("result"));
        assertTrue(things.isFinishing());
    }

    // ---- helpers

    private ChatActivity chat(String aid, String nick) {
        Intent intent = new Intent(shared, ChatActivity.class);
        intent.putExtra(c.getKEY_AID(), aid);
        intent.putExtra(c.getKEY_NICK(), nick);
        // setup() takes the activity through create, start and resume, so it is in front when
        // returned.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Sends the text and waits for the reply (a sent text leaves the box empty). */
    private void send(Activity chat, String text) throws Exception {
        final EditText box = (EditText) chat.findViewById(R.id.chat_bottom_edittext);
        box.setText(text);
        chat.findViewById(R.id.chat_bottom_sendbutton).performClick();
        // A sent message clears the box. For empty input, which the screen refuses, the box is
        // already empty, so the wait returns at once.
        until(() -> box.getText().length() == 0);
    }

    /** As the push service delivers a custom message: the chat JSON with one entry. */
    private void push(String from, String nick, String content) {
        // Built by joining strings, so the nick and content must not contain quotes or
        // backslashes.
        String json = "{\"msg\":\"Yes\",\"chatmsgsList\":[{\"sendid\":\"" + from + "\",\"acceptid\":\""
                + from + "\",\"sendtime\":\"2024-01-01 11:00:00\",\"sendNick\":\"" + nick
                + "\",\"content\":\"" + content + "\"}]}";
        // Sent as the push SDK's message-received broadcast; the looper is then drained so the
        // receivers run before the caller checks.
        shared.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, json));
        idle();
    }

    private JSONArray history(String a, String b) throws Exception {
        // sendtime "all" asks for the whole conversation. The index checks in the tests read it
        // oldest first, so index 1 is the second message sent.
        return new JSONObject(call("getChatMsgsData", "sendid", a, "acceptid", b, "sendtime", "all"))
                .getJSONArray("chatmsgsList");
    }

    private void post(String content, String time) {
        StringFileExchange f = new StringFileExchange();
        // The upload takes a numeric aid, so the aid text from register is parsed.
        f.setAid(Long.parseLong(me));
        f.setContent(content);
        f.setType("好玩");
        f.setLatlng("30.5,114.3");
        f.setAddress("江汉路");
        f.setTime(time);
        // Every post is text only: no file content, a file size of 0 and no suffix.
        f.setFlag(StringFileExchange.IMAGE_FLAGE);
        f.setStringFile(StringFileExchange.STRING_NULL);
        f.setFileSize(0L);
        f.setFileSuffix(StringFileExchange.STRING_NULL);
        assertEquals("success", ServerTestSupport.call(c.getFILETRANSFER_SERVICEURL(), c.getFILETRANSFER_UPLOADSTRINGFILE(),
                "stringFileExchange", f));
    }

    private String call(String method, Object... kv) {
        return ServerTestSupport.call(c.getFILTERDATA_SERVICEURL(), method, kv);
    }

    private static Adapter events(PullToRefreshListView ptr) {
        Adapter a = ptr.getRefreshableView().getAdapter();
        // When header views are present the list wraps the adapter in a HeaderViewListAdapter, so
        // it is unwrapped to count only the events.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row as the list shows it. */
    private static View row(ListView list, int position) {
        idle();
        // Positions are moved past the header views, because the list's own adapter counts them.
        int at = position + list.getHeaderViewsCount();
        return list.getAdapter().getView(at, null, list);
    }

    /** A context menu item as Android makes it (its toString() is its title). */
    private static android.view.MenuItem item(Activity a, String title) {
        return new PopupMenu(a, a.getWindow().getDecorView()).getMenu().add(title);
    }

    private static boolean shown(Activity a, String text) {
        idle();
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // Only the direct children of the content view are searched, not nested views.
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks up the class chain until some class declares the field; a name that no class
        // declares ends in a NullPointerException once getSuperclass reaches null.
        for (Class<?> k = o.getClass();; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
    }
}
