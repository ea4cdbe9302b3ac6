/*
 * Working replacement of AppMsg (com.devspark.appmsg; not served by Maven Central), written from the
 * app's calls: a message bar (a TextView) laid over the activity's content, shown for its style's
 * duration, then removed; callable from any thread.
 */
package com.devspark.appmsg;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AppMsg {

    public static final Style STYLE_ALERT = new Style(5000, android.R.color.holo_red_light);
    public static final Style STYLE_CONFIRM = new Style(3000, android.R.color.holo_orange_light);
    public static final Style STYLE_INFO = new Style(3000, android.R.color.holo_green_light);

    private final Activity activity;
    private final CharSequence text;
    private final Style style;
    private int gravity = Gravity.TOP;

    private AppMsg(Activity activity, CharSequence text, Style style) {
        this.activity = activity;
        this.text = text;
        this.style = style;
    }

    public static AppMsg makeText(Activity context, CharSequence text, Style style) {
        return new AppMsg(context, text, style);
    }

    public void setLayoutGravity(int gravity) {
        this.gravity = gravity;
    }

    /** Puts the bar up on the activity's UI thread, so that a worker thread may call it too. */
    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNow();
            }
        });
    }

    private void showNow() {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final TextView bar = new TextView(activity);
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundResource(style.background);
        bar.setText(text);
        // Each bar is added at once, so messages shown close together overlap, while AppMsg's own
        // class queues them and shows one at a time.
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(bar);
            }
        }, style.duration);
    }

    /** How long a message stays (ms) and its background (a colour or drawable resource). */
    public static class Style {

        private final int duration;
        private final int background;

        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }
    }
}
