package com.syrevio.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevio.android.po.AccountExchange;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SysConstantUtils;

import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import standin.server.Server;

/** The start area's tests: the server stand-in on a free port, accounts made through the app's calls. */
public abstract class StartTestBase {

    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    protected Server server;
    protected final ConnectionUtils conn = new ConnectionUtils();
    protected SysConstantUtils c;

    @Before
    public void startServer() throws Exception {
        server = new Server(0, files.getRoot());
        server.start();
        System.setProperty("syrevio.server", "http://localhost:" + server.getPort() + "/");
        c = new SysConstantUtils();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("syrevio.server");
    }

    /** Registers an account and returns its aid. */
    protected String register(String nick, String mobile, String pwd) throws Exception {
        AccountExchange account = new AccountExchange();
        account.setNick(nick);
        account.setMobile(mobile);
        account.setPassword(pwd);
        account.setTime(conn.getCurrentTime(2));
        account.setIntegral((long) 0);
        account.setAid((long) 0);
        LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("accountExchange", account);
        conn.executeWebService(c.getACCOUNT_SERVICEURL(), c.getSERVICE_NS(), c.getACCOUNT_REGISTER(), null, p);
        p = new LinkedHashMap<String, Object>();
        p.put("mobile", mobile);
        p.put("password", pwd);
        return new JSONObject(call(c.getACCOUNT_SERVICEURL(), c.getACCOUNT_LOGIN(), p)).getString("aid");
    }

    /** Posts a voice event (no file) through the upload call. */
    protected void post(String aid, String content, String latlng, String time) {
        com.syrevio.android.po.StringFileExchange f = new com.syrevio.android.po.StringFileExchange();
        f.setAid(Long.parseLong(aid));
        f.setContent(content);
        f.setType("好玩");
        f.setLatlng(latlng);
        f.setAddress("某地");
        f.setTime(time);
        f.setFlag("voice");
        LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("stringFileExchange", f);
        call(c.getFILETRANSFER_SERVICERUL(), c.getFILETRANSFER_UPLOADSTRINGFILE(), p);
    }

    /** Logs the app in as aid (what MainActivity and LoginActivity leave in SharedProject). */
    protected static void signIn(String aid, String nick) {
        com.syrevio.android.service.SharedProject shared = (com.syrevio.android.service.SharedProject) RuntimeEnvironment.getApplication();
        shared.setAid(aid);
        shared.setNick(nick);
    }

    protected String call(String url, String method, LinkedHashMap<String, Object> p) {
        return conn.executeWebService(url, c.getSERVICE_NS(), method, null, p).getProperty(0).toString();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T value;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** The texts of the message bars now over the activity's content. */
    protected static String bars(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('|');
            }
        }
        return sb.toString();
    }

    protected static String cached(String key) throws Exception {
        return new com.syrevio.android.util.TheCacheUtils(RuntimeEnvironment.getApplication()).readStr(key);
    }
}
