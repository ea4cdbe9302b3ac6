/*
 * Handles custom messages pushed through JPush. Each message is JSON whose chatmsgsList array
 * holds the chat line in its first element. The raw text and the chat partner are left in
 * ChatActivity's static fields. When ChatActivity is in the foreground, a broadcast tells it to
 * read them; otherwise a notification shows the sender's nick and the content. Tapping the
 * notification opens ChatActivity, which then relies on those same static fields.
 */
package com.syrevio.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收器：推送来的聊天消息（与聊天记录相同的JSON，一条）交给ChatActivity，
 * 聊天界面在前台时广播MESSAGE_RECEIVED_ACTION，否则在通知栏提示
 */
public class JpushReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "syrevio";
	private static final int NOTIFY_ID = 2;
	/**
	 * Set on the first notification shown. Until then it is null, so closeInfoNotification does
	 * nothing.
	 */
	private static NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			try {
				// Parsing the first item comes before the static fields are written, so malformed
				// JSON or an empty array leaves the previous values in place. A missing acceptid
				// still leaves extrasChat updated, because that assignment runs first.
				JSONObject item = new JSONObject(message).getJSONArray("chatmsgsList").getJSONObject(0);
				ChatActivity.extrasChat = message;
				ChatActivity.currentFriend = item.getString("acceptid"); // 聊天对象
				// Either the foreground chat screen is told to reload, or a notification is shown,
				// never both.
				if (ChatActivity.isForeground) {
					context.sendBroadcast(new Intent(ChatActivity.MESSAGE_RECEIVED_ACTION));
				} else {
					showInfoNotification(context, item.getString("sendNick"), item.getString("content"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通知栏提示，点击后打开ChatActivity（不带extras，聊天对象取自currentFriend）
	 */
	@SuppressWarnings("deprecation")
	private void showInfoNotification(Context context, String title, String text) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent chat = new Intent(context, ChatActivity.class);
		chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
		// FLAG_IMMUTABLE is required from Android 12 on.
		PendingIntent pi = PendingIntent.getActivity(context, 0, chat,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder;
		// From Android 8.0, a notification needs a channel. Creating a channel with an id that
		// already exists does not make a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// The fixed NOTIFY_ID makes each newer message replace the shown notification instead of
		// adding one, and auto-cancel removes it once tapped.
		notificationManager.notify(NOTIFY_ID, builder.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(text).setContentTitle(title).setContentText(text)
				.setContentIntent(pi).setAutoCancel(true).build());
	}

	/**
	 * 关闭聊天消息的通知
	 */
	public static void closeInfoNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFY_ID);
		}
	}
}
