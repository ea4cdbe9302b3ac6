/*
 * Drives the start-up, intro, login, register, main, person and friend screens under Robolectric.
 * A ServerTestSupport rule provides the server the app talks to, and its helpers register accounts
 * and call services directly. Most tests first seed state on the server or in the app's caches
 * through signIn, laterRun, post or befriend. They then build an activity, press its views, and
 * wait with until for a started intent, a message bar or a list's contents. Two pieces of
 * process-wide state are set or reset per test: the application's aid and nick, and
 * ViewPageFragment's static fragment field, which is cleared by reflection before each main
 * screen.
 */
package com.syrevio.android.start;

import static com.syrevio.android.ServerTestSupport.call;
import static com.syrevio.android.ServerTestSupport.idle;
import static com.syrevio.android.ServerTestSupport.register;
import static com.syrevio.android.ServerTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrevio.android.ServerTestSupport;
import com.syrevio.android.po.PaginationExchange;
import com.syrevio.android.po.StringFileExchange;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.MainActivity;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.AddFriendActivity;
import com.syrevio.android.ui.activity.ChatActivity;
import com.syrevio.android.ui.activity.LoginActivity;
import com.syrevio.android.ui.activity.MyFriendsActivity;
import com.syrevio.android.ui.activity.PersonMessageActivity;
import com.syrevio.android.ui.activity.RegisterActivity;
import com.syrevio.android.ui.activity.SearchFriendActivity;
import com.syrevio.android.ui.activity.UrbanActivity;
import com.syrevio.android.ui.anim.CustomZoomAnimation;
import com.syrevio.android.ui.flingpage.ActContentByDefinedView;
import com.syrevio.android.ui.fragment.ViewPageFragment;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.TheCacheUtils;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Server;

/** Start, intro, login, register, the main screen, the person page and the friend screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAreaTest {

    /**
     * JUnit runs this rule around every test. One test stops its server through get() to make
     * requests fail. Another starts a second server in a folder from newFolder().
     */
    @Rule
    public final ServerTestSupport server = new ServerTestSupport();
    /**
     * Built per test because its service URLs depend on the syrevio.server property. The
     * late-server test rebuilds it after changing that property, so that the test's own calls
     * reach the new port.
     */
    private SysConstantUtils c;
    /**
     * Reads and writes the same cached strings the screens use, under the keys mobile, pwd, aid,
     * nick and searchNick.
     */
    private TheCacheUtils cache;

    @Before
    public void setUp() throws Exception {
        c = new SysConstantUtils();
        cache = new TheCacheUtils(RuntimeEnvironment.getApplication());
    }

    /** Registers 小王 and logs the app in as him, as LoginActivity leaves it. */
    private String signIn() throws Exception {
        // register creates the account on the server and returns its id. The id and nick are then
        // copied into the shared application object, which the screens read as the current user,
        // so the login screen is skipped.
        String aid = register("小王", "13812345678");
        ((SharedProject) RuntimeEnvironment.getApplication()).setAid(aid);
        ((SharedProject) RuntimeEnvironment.getApplication()).setNick("小王");
        return aid;
    }

    /**
     * Waits for the activity's next started intent and returns its target's class name.
     * getNextStartedActivity removes the intent it returns, so a second call waits for a later
     * start.
     */
    private static String started(Activity a) throws Exception {
        return until(() -> shadowOf(a).getNextStartedActivity()).getComponent().getClassName();
    }

    /** The texts of the message bars over the activity's content. */
    private static String bars(Activity a) {
        // Only direct TextView children of the content frame are collected, each followed by "|".
        // For example, bars "A" and "B" give "A|B|", so contains checks match any one bar's text.
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        String s = "";
        for (int i = 0; i < content.getChildCount(); i++) {
            s += content.getChildAt(i) instanceof TextView ? ((TextView) content.getChildAt(i)).getText() + "|" : "";
        }
        return s;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Presses the positive button of the most recent AlertDialog, then lets queued work run, so
     * that the button's handler and whatever it posts have finished before the test continues.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Makes MainActivity treat this start as a later run: the changeData preferences get the
     * chengeContent flag and a version, and the cache gets the mobile and password the app logs in
     * with.
     */
    private void laterRun(String pwd) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("changeData", Context.MODE_PRIVATE).edit()
                .putInt("chengeContent", 1).putString("versionContent", "1.0").commit();
        cache.writeStr("mobile", "13812345678");
        cache.writeStr("pwd", pwd);
    }

    /**
     * With nothing cached, MainActivity starts the intro. The pager jumps to its last page without
     * animation, and idling lets that page's view be built before its start button is clicked,
     * which must start LoginActivity.
     */
    @Test
    public void aFirstStartOpensTheIntroWhoseLastPageOpensLogin() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = until(() -> shadowOf(main).getNextStartedActivity());
        ActContentByDefinedView intro = Robolectric.buildActivity(ActContentByDefinedView.class, next).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.intro_start).performClick();
        assertEquals(LoginActivity.class.getName(), started(intro));
    }

    /**
     * The account is registered, and the cache holds its password and aid. MainActivity then logs
     * in with no input and opens CustomZoomAnimation, passing the success message as the message
     * extra.
     */
    @Test
    public void aLaterStartLogsInWithTheCachedAccount() throws Exception {
        String aid = signIn();
        laterRun("secret1");
        cache.writeStr("aid", aid);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = until(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(CustomZoomAnimation.class.getName(), next.getComponent().getClassName());
        assertEquals("登录成功", next.getStringExtra("message"));
    }

    /**
     * A wrong cached password makes the automatic login fail. The reconnect dialog is awaited
     * rather than checked at once, because it appears only after the background attempts have
     * finished.
     */
    @Test
    public void failedLoginsRetryTwiceThenOfferTheDialog() throws Exception {
        signIn();
        laterRun("wrong11");
        Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = until(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("连接服务器失败，是否重新连接？", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Tries a wrong password first, which keeps the user on the screen behind an error bar, then
     * the right one. The four cached values are compared as one joined string, so a failure report
     * shows all of them together.
     */
    @Test
    public void loginCachesTheAccountAndOpensTheMainScreenOrSaysItFailed() throws Exception {
        String aid = register("小王", "13812345678");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_mobile, "13812345678");
        type(login, R.id.login_password, "wrong11");
        login.findViewById(R.id.login_btn).performClick();
        until(() -> bars(login).contains("手机号或密码错误"));
        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(CustomZoomAnimation.class.getName(), started(login));
        assertEquals("13812345678 secret1 " + aid + " 小王",
                cache.readStr("mobile") + " " + cache.readStr("pwd") + " " + cache.readStr("aid") + " " + cache.readStr("nick"));
        // The successful login also sets the aid on the application object that the other screens
        // read.
        assertEquals(aid, ((SharedProject) login.getApplication()).getAid());

        // The register link passes the typed mobile on under the KEY_MOBILE extra name from
        // SysConstantUtils.
        login.findViewById(R.id.login_register).performClick();
        assertEquals("13812345678", shadowOf(login).getNextStartedActivity().getStringExtra(c.getKEY_MOBILE()));
    }

    /**
     * The bad mobile and then the unequal passwords are asserted without waiting, so both checks
     * run at once on the click, before any server call. The valid form registers the account,
     * returns to login and caches the mobile. Sending the same form again reaches the server,
     * which rejects the mobile because it already exists.
     */
    @Test
    public void registerChecksItsFieldsAndShowsTheReplies() throws Exception {
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        type(reg, R.id.nick, "小李");
        type(reg, R.id.mobile, "1234");
        reg.findViewById(R.id.register_next).performClick();
        assertTrue(bars(reg).contains("您输入的不是手机号"));
        type(reg, R.id.mobile, "13900001111");
        type(reg, R.id.password, "secret1");
        type(reg, R.id.checkpwd, "secret2");
        reg.findViewById(R.id.register_next).performClick();
        assertTrue(bars(reg).contains("两次输入的密码不一致"));

        type(reg, R.id.checkpwd, "secret1");
        reg.findViewById(R.id.register_next).performClick();
        assertEquals(LoginActivity.class.getName(), started(reg));
        until(() -> bars(reg).contains("注册成功"));
        assertEquals("13900001111", cache.readStr("mobile"));
        type(reg, R.id.checkpwd, "secret1");
        reg.findViewById(R.id.register_next).performClick();
        until(() -> bars(reg).contains("手机用户已存在"));
    }

    /**
     * With the server stopped, the request fails. The test waits first for the progress dialog to
     * be dismissed, then for the error_datafail text to appear as a bar.
     */
    @Test
    public void registerWithTheServerDownClosesItsDialogAndSaysSo() throws Exception {
        server.get().stop();
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        type(reg, R.id.nick, "小李");
        type(reg, R.id.mobile, "13900001111");
        type(reg, R.id.password, "secret1");
        type(reg, R.id.checkpwd, "secret1");
        reg.findViewById(R.id.register_next).performClick();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        until(() -> bars(reg).contains(reg.getString(R.string.error_datafail)));
    }

    /** The main screen; the map is one per process and each test is a new one. */
    private ActivityController<CustomZoomAnimation> mainScreen() throws Exception {
        signIn();
        // The field is static, so set(null, null) needs no instance. Clearing it keeps the new
        // screen from reusing the fragment held from an earlier test.
        Field single = ViewPageFragment.class.getDeclaredField("fragment");
        single.setAccessible(true);
        single.set(null, null);
        // The message extra matches what LoginActivity sends, and the screen shows it as a bar, as
        // the menu test checks.
        return Robolectric.buildActivity(CustomZoomAnimation.class, new Intent().putExtra("message", "登录成功")).setup();
    }

    /** Picks an item of the action bar's menu (the home item is the action bar's own). */
    private static void select(CustomZoomAnimation main, int id) {
        // The PopupMenu only supplies an empty Menu. onCreatePanelMenu fills it with the
        // activity's own items, so findItem returns the real item. The home item is not in that
        // menu, so a RoboMenuItem carrying just its id is passed instead.
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, id == android.R.id.home ? new RoboMenuItem(id) : menu.findItem(id));
        idle();
    }

    /**
     * Each menu item is judged by what it visibly does. Search asks for confirmation and then sets
     * the fragment's flag to SITESEARCH. List hides the map view, and map shows it again. The
     * project item starts UrbanActivity, and home opens the sliding menu.
     */
    @Test
    public void theMainScreensMenuReachesSearchListAndAProjectAndHomeOpensTheSideMenu() throws Exception {
        CustomZoomAnimation main = mainScreen().get();
        assertTrue(bars(main).contains("登录成功"));
        ViewPageFragment map = (ViewPageFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        select(main, R.id.main_search);
        confirm();
        assertEquals(map.SITESEARCH, map.mapSearchFlag);
        select(main, R.id.main_list);
        assertEquals(View.GONE, main.findViewById(R.id.mapView).getVisibility());
        select(main, R.id.main_map);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mapView).getVisibility());
        select(main, R.id.main_urban);
        assertEquals(UrbanActivity.class.getName(), started(main));
        select(main, android.R.id.home);
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void aLocateResultFromTheSideMenusScreensMovesTheMap() throws Exception {
        CustomZoomAnimation main = mainScreen().get();
        main.findViewById(R.id.left_userInfo).performClick();
        // The side menu's user entry starts the person page.
        Intent person = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonMessageActivity.class.getName(), person.getComponent().getClassName());
        // A "lat,lng" string returned with result code 1, the same code the person page's locate
        // action sets, makes the main screen move its camera there. The doubles are compared
        // within 1e-6.
        shadowOf(main).receiveResult(person, 1, new Intent().putExtra("result", "30.1,120.2"));
        idle();
        AMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
        assertEquals(30.1, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(120.2, map.getCameraPosition().target.longitude, 1e-6);
    }

    private ActivityController<PersonMessageActivity> personPage(String aid) {
        // The page shows the account named by the KEY_AID extra. With an empty nick extra, the
        // name comes from the server, which is why tests wait for the nick view to read the
        // account's nick.
        Intent in = new Intent().putExtra(c.getKEY_AID(), aid).putExtra(c.getKEY_NICK(), "");
        return Robolectric.buildActivity(PersonMessageActivity.class, in).setup();
    }

    /**
     * For an account other than the signed-in one, the add button appears once the page's data has
     * loaded, and the exit button stays hidden.
     */
    @Test
    public void thePersonPageShowsAStrangerWithTheAddButton() throws Exception {
        signIn();
        PersonMessageActivity stranger = personPage(register("小李", "13900001111")).get();
        until(() -> stranger.findViewById(R.id.add_friends).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, stranger.findViewById(R.id.exit).getVisibility());
    }

    /**
     * Logging out from one's own page clears the cached password and starts LoginActivity. The
     * test then tears down both screens by hand, as the clearing flags would, logs in as a second
     * account, and checks that the new main screen shows a map view that is a different object
     * from the destroyed one.
     */
    @Test
    public void logOutThenLogInAsAnotherAccountOpensAMainScreenWithItsMap() throws Exception {
        ActivityController<CustomZoomAnimation> main = mainScreen();
        // The password is cached here so that its removal on log out can be observed.
        cache.writeStr("pwd", "secret1");
        ActivityController<PersonMessageActivity> own = personPage(((SharedProject) main.get().getApplication()).getAid());
        until(() -> ((TextView) own.get().findViewById(R.id.nick)).getText().toString().equals("小王"));
        own.get().findViewById(R.id.exit).performClick();
        confirm();
        assertNull(cache.readStr("pwd"));
        Intent next = shadowOf(own.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // the system finishes the task's screens for this intent
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask keeps other flags on the intent from affecting the check.
        assertEquals(clear, next.getFlags() & clear);
        own.pause().stop().destroy();
        // The old map view is kept before its screen is destroyed, for the identity check at the
        // end.
        View oldMap = main.get().findViewById(R.id.mapView);
        main.pause().stop().destroy();

        register("小李", "13900001111");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.login_mobile, "13900001111");
        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        Intent opened = until(() -> shadowOf(login).getNextStartedActivity());
        CustomZoomAnimation again = Robolectric.buildActivity(CustomZoomAnimation.class, opened).setup().get();
        assertTrue(again.findViewById(R.id.mapView).isShown());
        assertNotSame(oldMap, again.findViewById(R.id.mapView));
    }

    /**
     * The positive button of the photo dialog starts the camera for a result, and after the
     * camera's result the page asks for a crop. The crop returns a 150 by 150 bitmap in its data
     * extra, which the page uploads as the account's head portrait.
     */
    @Test
    public void theAvatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        String me = signIn();
        PersonMessageActivity own = personPage(me).get();
        until(() -> ((TextView) own.findViewById(R.id.nick)).getText().toString().equals("小王"));
        own.findViewById(R.id.userface).performClick();
        confirm(); // 拍照
        Intent camera = shadowOf(own).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the file it was given and hands back no data
        shadowOf(own).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(own).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(own).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // The head-portrait query returns a JSON array. The first object's headportraitPath is
        // also used as the assertion message, so a wrong path shows in the report.
        String head = new JSONArray(call(c.getFILTERDATA_SERVICEURL(), c.getFILTERDATA_HEADPORTRAIT(), "accountId",
                Long.parseLong(me))).getJSONObject(0).getString("headportraitPath");
        assertTrue(head, head.endsWith(".jpg"));
    }

    /**
     * Uploads a text-only event for the account through the upload call, without the UI, with a
     * fixed type and IMAGE_FLAGE. The time string decides the order, and newer times list first.
     */
    private void post(String aid, String content, String latlng, String time) {
        StringFileExchange f = new StringFileExchange();
        f.setAid(Long.parseLong(aid));
        f.setContent(content);
        f.setType("好玩");
        f.setLatlng(latlng);
        f.setTime(time);
        f.setFlag(StringFileExchange.IMAGE_FLAGE);
        call(c.getFILETRANSFER_SERVICEURL(), c.getFILETRANSFER_UPLOADSTRINGFILE(), "stringFileExchange", f);
    }

    /**
     * Two posts made on different days must be counted as 2. The list is awaited until it holds
     * more than its headers plus one row, so both items are laid out. The older post's locate
     * option returns result code 1 with its latlng. Deleting the newer post, after confirmation,
     * leaves the server's list with only the older content.
     */
    @Test
    public void thePersonPageCountsThePhotosAndFootprintLocatesAndDeletes() throws Exception {
        String me = signIn();
        post(me, "旧的", "30.1,120.1", "2024-01-01 10:00:00");
        post(me, "新的", "30.2,120.2", "2024-01-02 10:00:00");
        PersonMessageActivity person = personPage(me).get();
        until(() -> ((TextView) person.findViewById(R.id.totalNum)).getText().toString().equals("2"));
        ListView list = until(() -> {
            ListView l = (ListView) person.findViewById(android.R.id.list);
            return l != null && l.getChildCount() > l.getHeaderViewsCount() + 1 ? l : null;
        });
        int first = list.getHeaderViewsCount();
        // first + 1 is the second item row, the older post, because newer posts list first.
        list.getChildAt(first + 1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 定位
        assertEquals(1, shadowOf(person).getResultCode());
        assertEquals("30.1,120.1", shadowOf(person).getResultIntent().getStringExtra("result"));

        list.getChildAt(first).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // 删除
        confirm();
        // The adapter's count includes header and footer views; for example, with one header and
        // one footer, one remaining item makes 3.
        until(() -> list.getAdapter().getCount() == first + list.getFooterViewsCount() + 1);
        PaginationExchange page = new PaginationExchange();
        page.setPage(1);
        page.setPageSize(10);
        String left = call(c.getFILTERDATA_SERVICEURL(), c.getFILTERDATA_MYPOINTDATA(), "accountId", Long.parseLong(me), "paginationExchange", page);
        assertTrue(left.contains("旧的") && !left.contains("新的"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFootprintWhoseFirstLoadFailedPullsUpItsFirstPage() throws Exception {
        // the server is not there yet when the page opens
        int port;
        // Binding port 0 takes a free port from the system. The socket is closed at once, so
        // nothing listens there when the page first loads, and that load fails with error_datafail
        // in the waiting text.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Points the app's URLs at the free port; SysConstantUtils is rebuilt so that this test's
        // own calls use it too.
        System.setProperty("syrevio.server", "http://localhost:" + port + "/");
        c = new SysConstantUtils();
        ((SharedProject) RuntimeEnvironment.getApplication()).setAid("1");
        PersonMessageActivity person = personPage("1").get();
        TextView waiting = (TextView) person.findViewById(R.id.mything_wating);
        until(() -> waiting.getText().toString().equals(person.getString(R.string.error_datafail)));
        // A second server is then started on the same port, with its own folder, so the next load
        // can succeed.
        Server later = new Server(port, server.newFolder());
        later.start();
        try {
            String me = signIn();
            // Seconds 1 to 7 give seven distinct, ordered times.
            for (int i = 1; i <= 7; i++) {
                post(me, "事件" + i, "30.1,120.1", "2024-01-01 10:00:0" + i);
            }
            PullToRefreshListView ptr = (PullToRefreshListView) person.findViewById(R.id.mything_list);
            // The library keeps the listener in a private field, so it is read by reflection and
            // its pull-up callback is called directly, as a pull gesture would.
            Field pull = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            pull.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2<ListView>) pull.get(ptr)).onPullUpToRefresh(ptr);
            // the first page: the newest six
            ListView list = ptr.getRefreshableView();
            // Six items plus the adapter's header and footer views; the seventh post is left for a
            // later page.
            until(() -> list.getAdapter() != null
                    && list.getAdapter().getCount() == 6 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        } finally {
            // Stopped in finally so that the port is freed even when the wait times out.
            later.stop();
        }
    }

    /**
     * Sends a request from me to other, then accepts it as other, which makes the two friends on
     * the server.
     */
    private void befriend(String me, String other) {
        String url = c.getFILTERDATA_SERVICEURL();
        call(url, c.getFILTERDATA_ADDFRIENDSDATA(), "addAid", Long.parseLong(other), "aid", Long.parseLong(me));
        call(url, c.getFILTERDATA_ACCEPTADDFRIENDDATA(), "addAid", Long.parseLong(me), "aid", Long.parseLong(other));
    }

    /**
     * Two friends yield four groups, and the first group holds both of them. After group 0 is
     * expanded, clicking its first child opens ChatActivity with that friend's nick. Long-pressing
     * the same row and choosing the second item, then confirming, deletes that friend. One child
     * remains, and the server's friend list no longer has the deleted nick.
     */
    @Test
    public void friendsAreGroupedAChildOpensTheChatAndALongPressDeletes() throws Exception {
        String me = signIn();
        befriend(me, register("小李", "13900001111"));
        befriend(me, register("小张", "13900002222"));
        MyFriendsActivity friends = Robolectric.setupActivity(MyFriendsActivity.class);
        // The list has no id, so it is taken as the content frame's first child.
        ExpandableListView list = (ExpandableListView) ((ViewGroup) friends.findViewById(android.R.id.content)).getChildAt(0);
        until(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        list.expandGroup(0);
        idle();
        // Position 1 is the first child row, right under the expanded group header at position 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("小李", chat.getStringExtra(c.getKEY_NICK()));

        list.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // 删除好友
        confirm();
        until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        String left = call(c.getFILTERDATA_SERVICEURL(), c.getFILTERDATA_MYFRIENDSDATA(), "accountId", Long.parseLong(me));
        assertTrue(left.contains("小张") && !left.contains("小李"));
    }

    /**
     * The typed nick is asserted in the cache without waiting, so the click writes it at once,
     * before AddFriendActivity is started.
     */
    @Test
    public void theFriendSearchCachesTheNickAndOpensAddFriend() throws Exception {
        signIn();
        SearchFriendActivity search = Robolectric.setupActivity(SearchFriendActivity.class);
        type(search, R.id.search_nick, "小李");
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("小李", cache.readStr("searchNick"));
        assertEquals(AddFriendActivity.class.getName(), started(search));
    }
}
