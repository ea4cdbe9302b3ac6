/*
 * Works as a JUnit rule built on TemporaryFolder, so the folder exists before the Server starts
 * and is deleted after it stops. Rules wrap @Before methods, so a SysConstantUtils created in a
 * test's setup already reads the new address. call, register and until give tests the app's own
 * SOAP path and a way to wait for work the screens post back to the main looper.
 */
package com.syrevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrevio.android.po.AccountExchange;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SysConstantUtils;

import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;

import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import standin.server.Server;

/**
 * For the tests: a rule that starts the server stand-in on a free port, keeping its files in this
 * rule's temporary folder, and points {@code syrevio.server} at it for the test; calls to it as the
 * app makes them; and the waits on the main looper.
 */
public class ServerTestSupport extends TemporaryFolder {

    private Server server;

    @Override
    protected void before() throws Throwable {
        super.before();
        // Port 0 asks for any free port. The property is built from getPort after start, so it
        // names the port that is actually in use.
        server = new Server(0, getRoot());
        server.start();
        System.setProperty("syrevio.server", "http://localhost:" + server.getPort() + "/");
    }

    @Override
    protected void after() {
        // Runs in the reverse order of before(): the server stops and the property is cleared
        // before the folder the server used is removed.
        server.stop();
        System.clearProperty("syrevio.server");
        super.after();
    }

    /** The running stand-in. */
    public Server get() {
        return server;
    }

    /** Calls the stand-in as the app does, with the parameters (name, value, ...) in order; gives the reply's text. */
    public static String call(String url, String method, Object... kv) {
        LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
        // Arguments come in name/value pairs and keep the order given. An odd count fails on the
        // missing value with an index exception.
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        // soapAction is null. Because executeWebService returns null on failure, a failed call
        // ends in a NullPointerException here instead of an empty result.
        return new ConnectionUtils().executeWebService(url, new SysConstantUtils().getSERVICE_NS(), method, null, p)
                .getProperty(0).toString();
    }

    /** Registers an account with the password secret1 and gives its aid. */
    public static String register(String nick, String mobile) throws Exception {
        SysConstantUtils c = new SysConstantUtils();
        AccountExchange a = new AccountExchange();
        a.setNick(nick);
        a.setMobile(mobile);
        a.setPassword("secret1");
        call(c.getACCOUNT_SERVICEURL(), c.getACCOUNT_REGISTER(), "accountExchange", a);
        return new JSONObject(call(c.getACCOUNT_SERVICEURL(), c.getACCOUNT_LOGIN(), "mobile", mobile, "password", "secret1"))
                .getString("aid");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (the screens call the server off it) until the condition gives a value
     * other than null or false, and returns it; fails after 20 s.
     */
    public static <T> T until(Callable<T> condition) throws Exception {
        // Polls every 10 ms, draining the main looper before each check; a condition that is first
        // true on the third round returns after about 20 ms of sleeping.
        for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(10)) {
            idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }
}
