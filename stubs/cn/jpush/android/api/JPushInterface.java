/*
 * Plain stand-in of JPush's JPushInterface (cn.jpush.android.api; not served by Maven Central),
 * written from the app's calls: no push service runs here. It keeps the intent action and extra the
 * app's push receiver reads, and answers setAliasAndTags with 0 (success) on the main looper.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static void init(Context context) {
    }

    /**
     * Nothing is reported here, whereas JPush's own onResume and onPause send the app's usage
     * statistics.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
            final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
