/*
 * Shows short AppMsg notices over the Activity given to the constructor. Every method builds its
 * message on that Activity, and each int overload first looks its text up by string resource id.
 * The red, orange and green methods use the library's alert, confirm and info styles. showCustom
 * instead builds a Style from a caller-given duration and background. Every method maps
 * layoutGravity onto Gravity before calling show.
 */
package com.syrevio.android.util;

import android.app.Activity;
import android.view.Gravity;

import com.devspark.appmsg.AppMsg;

public class AppMsgUtils {

    /**
     * These are the caller's position codes, compared against layoutGravity; they are instance
     * fields, so callers reach them through an AppMsgUtils object.
     */
    public final int   TOP    = 1;
    public final int   BOTTOM = 2;
    /**
     * Held for the object's whole life; every show call builds its message on this Activity.
     */
    private Activity activity;

    public AppMsgUtils(Activity activity) {
        this.activity = activity;
    }

    public void showRedAlert(String message, int layoutGravity) {

        AppMsg appMsg = AppMsg.makeText(activity, message, AppMsg.STYLE_ALERT);
        // Only 1 (TOP) and 2 (BOTTOM) set a gravity; any other value, such as 0, skips both
        // branches and keeps whatever gravity makeText gave the message.
        if (layoutGravity == TOP) {
            appMsg.setLayoutGravity(Gravity.TOP);
        } else if (layoutGravity == BOTTOM) {
            appMsg.setLayoutGravity(Gravity.BOTTOM);
        }
        // Called last so the message is shown with the gravity chosen above.
        appMsg.show();

    }

    public void showRedAlert(int msgStringId, int layoutGravity) {

        // getString throws Resources.NotFoundException when the id names no string resource, so
        // nothing is shown in that case.
        String message = activity.getResources().getString(msgStringId);
        AppMsg appMsg = AppMsg.makeText(activity, message, AppMsg.STYLE_ALERT);
        if (layoutGravity == TOP) {
            appMsg.setLayoutGravity(Gravity.TOP);
        } else if (layoutGravity == BOTTOM) {
            appMsg.setLayoutGravity(Gravity.BOTTOM);
        }
        appMsg.show();

    }

    public void showOrangeAlert(String message, int layoutGravity) {

        AppMsg appMsg = AppMsg.makeText(activity, message, AppMsg.STYLE_CONFIRM);
        if (layoutGravity == TOP) {
            appMsg.setLayoutGravity(Gravity.TOP);
        } else if (layoutGravity == BOTTOM) {
            appMsg.setLayoutGravity(Gravity.BOTTOM);
        }
        appMsg.show();

    }

    public void showOrangeAlert(int msgStringId, int layoutGravity) {

        String message = activity.getResources().getString(msgStringId);
        AppMsg appMsg = AppMsg.makeText(activity, message, AppMsg.STYLE_CONFIRM);
        if (layoutGravity == TOP) {
            appMsg.setLayoutGravity(Gravity.TOP);
        } else if (layoutGravity == BOTTOM) {
            appMsg.setLayoutGravity(Gravity.BOTTOM);
        }
        appMsg.show();

    }

    public void showGreenAlert(String message, int layoutGravity) {

        AppMsg appMsg = AppMsg.makeText(activity, message, AppMsg.STYLE_INFO);
        if (layoutGravity == TOP) {
            appMsg.setLayoutGravity(Gravity.TOP);
        } else if (layoutGravity == BOTTOM) {
            appMsg.setLayoutGravity(Gravity.BOTTOM);
        }
        appMsg.show();

    }

    public void showGreenAlert(int msgStringId, int layoutGravity) {

        String message = activity.getResources().getString(msgStringId);
        AppMsg appMsg = AppMsg.makeText(activity, message, AppMsg.STYLE_INFO);
        if (layoutGravity == TOP) {
            appMsg.setLayoutGravity(Gravity.TOP);
        } else if (layoutGravity == BOTTOM) {
            appMsg.setLayoutGravity(Gravity.BOTTOM);
        }
        appMsg.show();

    }

    /**
     * 自定义Style
     *
     * @param timeDuration time to display
     * @param background   color of the message box
     */
    public void showCustom(String message, int timeDuration, int background, int layoutGravity) {

        // The Style takes the duration and background as given; the other six show methods use the
        // library's prebuilt styles instead.
        AppMsg.Style customStyle = new AppMsg.Style(timeDuration, background);
        AppMsg appMsg = AppMsg.makeText(activity, message, customStyle);
        if (layoutGravity == TOP) {
            appMsg.setLayoutGravity(Gravity.TOP);
        } else if (layoutGravity == BOTTOM) {
            appMsg.setLayoutGravity(Gravity.BOTTOM);
        }
        appMsg.show();

    }

    /**
     * 自定义Style
     *
     * @param timeDuration time to display
     * @param background   color of the message box
     */
    public void showCustom(int msgStringId, int timeDuration, int background, int layoutGravity) {

        // As in the other int overloads, the id is resolved first, so an unknown id throws before
        // any Style or message is made.
        String message = activity.getResources().getString(msgStringId);
        AppMsg.Style customStyle = new AppMsg.Style(timeDuration, background);
        AppMsg appMsg = AppMsg.makeText(activity, message, customStyle);
        if (layoutGravity == TOP) {
            appMsg.setLayoutGravity(Gravity.TOP);
        } else if (layoutGravity == BOTTOM) {
            appMsg.setLayoutGravity(Gravity.BOTTOM);
        }
        appMsg.show();

    }

}
