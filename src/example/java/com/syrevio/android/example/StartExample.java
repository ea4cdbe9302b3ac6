/*
 * Runs the app's start flow under Robolectric against a local Server and prints one line per
 * screen that opens. The Server writes to a new temporary directory, and its URL goes into the
 * syrevio.server system property. While the flow runs, System.out and System.err are swapped for a
 * sink. run() drives the screens by typing and clicking. After each action it hands off to next(),
 * which waits for the activity the current one starts, builds it and prints it. print() and
 * texts() turn a screen into its class name followed by the texts a user can see.
 */
package com.syrevio.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrevio.android.ui.MainActivity;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.fragment.ViewPageFragment;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Server;

/**
 * The app's start, run on Robolectric against the server stand-in: prints each screen that opens,
 * as a new user sees them on a first run (intro, login, register, login, the main screen), then on
 * a later start (logged in with the cached account straight to the main screen).
 * Run it with: mvn -q -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * These hold the console streams captured when the class loads, before run() swaps System.out
     * and System.err. Screen lines still reach the console, and the finally block can put the
     * streams back.
     */
    private static final PrintStream screens = System.out;
    private static final PrintStream errors = System.err;

    @Test
    public void run() throws Exception {
        // A fresh temporary directory for each run, handed to the Server, so every run starts from
        // an empty directory.
        File files = Files.createTempDirectory("syrevio-files").toFile();
        Server server = new Server(0, files);
        server.start();
        // Set after start(), so the URL carries the port the server reports rather than the 0
        // given to its constructor. It is also set before the first activity is built.
        System.setProperty("syrevio.server", "http://localhost:" + server.getPort() + "/");
        // only the screens are printed: the app's own traces go nowhere
        PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
        System.setOut(quiet);
        System.setErr(quiet);
        try {
            screens.println("-- first run");
            // The first MainActivity is printed as it is; next() then waits for the screen it
            // opens, which is the intro pager here.
            Activity main = print(Robolectric.setupActivity(MainActivity.class));
            Activity intro = next(main);
            ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_pager);
            // Starts at 1 because next() already printed page 0. Each jump without smooth
            // scrolling, followed by idle(), settles the page before it is printed.
            for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);   // the user flings to the next page
                idle();
                print(intro);
            }
            // Every child view of the pager is checked, and a click happens only where the start
            // button is visible. Each child must contain R.id.intro_start, otherwise findViewById
            // returns null and the visibility check throws.
            for (int i = 0; i < pager.getChildCount(); i++) {   // the last page's button
                View start = pager.getChildAt(i).findViewById(R.id.intro_start);
                if (start.getVisibility() == View.VISIBLE) {
                    start.performClick();
                }
            }
            Activity login = next(intro);
            click(login, R.id.login_register);
            Activity register = next(login);
            type(register, R.id.nick, "小王");
            type(register, R.id.mobile, "13812345678");
            type(register, R.id.password, "secret1");
            type(register, R.id.checkpwd, "secret1");
            click(register, R.id.register_next);
            // Registering leads back to login, where only the password is typed before logging in.
            login = next(register);
            type(login, R.id.login_password, "secret1");
            click(login, R.id.login_btn);
            next(login);

            screens.println("-- a later start");
            // a later start is a new process, where the map (one per process) is made anew
            Field map = ViewPageFragment.class.getDeclaredField("fragment");
            map.setAccessible(true);
            map.set(null, null);
            next(print(Robolectric.setupActivity(MainActivity.class)));
        } finally {
            System.setOut(screens);
            System.setErr(errors);
            server.stop();
        }
    }

    /** Waits for the activity that the given one starts, opens it and prints it. */
    private static Activity next(Activity from) throws Exception {
        Intent intent;
        // Polls for up to 15000 ms. Each pass runs pending main-looper work, such as messages
        // posted from background threads, then sleeps 50 ms so those threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("nothing opened from " + from.getClass().getSimpleName());
            }
            idle();
            Thread.sleep(50);
        }
        // The started intent names its target only by class name. The class is loaded, built with
        // that same intent so its extras arrive, and taken through create, start and resume by
        // setup().
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(cls, intent).setup().get();
        Thread.sleep(500);   // a moment for the screen's first replies
        idle();
        return print(opened);
    }

    /** Prints the screen: its class and the texts a user sees on it. */
    private static Activity print(Activity a) {
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        screens.println("[" + a.getClass().getSimpleName() + "]" + sb);
        return a;
    }

    /**
     * Walks the view tree depth first. A hidden or off-screen view is skipped together with its
     * whole subtree. A TextView adds two spaces and its text, or its hint when the text is empty;
     * an EditText's part is wrapped in underscores. Other views add their content description in
     * parentheses. For example, an empty EditText with the hint Password adds "  _Password_".
     */
    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                sb.append(v instanceof EditText ? "  _" + s + "_" : "  " + s);
            }
        } else if (v.getContentDescription() != null) {
            sb.append("  (").append(v.getContentDescription()).append(")");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * Sets the text without idling the looper; the click() that follows does that.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Runs the tasks queued on the main looper so far. Without it, handler messages posted by
     * other threads would not be handled before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
