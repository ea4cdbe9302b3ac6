package com.syrevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.TemporaryFolder;

import java.util.concurrent.Callable;

import standin.server.Server;

/**
 * For the tests: a rule that starts the server stand-in on a free port, keeping its files in this
 * rule's temporary folder, and points {@code syrevio.server} at it for the test; and the waits on
 * the main looper.
 */
public class ServerTestSupport extends TemporaryFolder {

    private Server server;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = new Server(0, getRoot());
        server.start();
        System.setProperty("syrevio.server", "http://localhost:" + server.getPort() + "/");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("syrevio.server");
        super.after();
    }

    /** The running stand-in. */
    public Server get() {
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (the screens call the server off it) until the condition gives a value
     * other than null or false, and returns it; fails after 20 s.
     */
    public static <T> T until(Callable<T> condition) throws Exception {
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
