/*
 * Bundles helpers that are bound to one Activity. Every helper that needs a Context uses the
 * Activity given to the constructor, except isConnected, which takes its own Context.
 * Notifications need initNotification first, because it creates the manager and, on Android O and
 * later, the channel that showInfoToNotification's builder names. Only the most recent progress
 * dialog is tracked.
 */
package com.syrevio.android.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import com.syrevio.android.ui.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 系统工具类：版本、输入法、通知栏、进度框、文件流、GPS和网络状态
 */
public class SysUtils {

	/**
	 * The same id is used both when the channel is created and when notifications are built, so
	 * the two always name the same channel.
	 */
	private static final String CHANNEL_ID = "syrevio";

	private Activity activity;
	private NotificationManager notificationManager;
	private ProgressDialog progressDialog;
	/** 发送结果在通知栏中的编号 */
	public int sendNotifyId = 1;

	public SysUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 获取Manifest中的versionName，读取失败时返回""
	 */
	public String getAppVersion() {
		try {
			return activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 显示（或隐藏）输入法
	 */
	public void showInputMethod() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 初始化通知栏管理器
	 */
	public void initNotification() {
		notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, activity.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/**
	 * 在通知栏显示信息，点击后打开cls，调用前须先initNotification
	 */
	@SuppressWarnings("deprecation")
	public void showInfoToNotification(String title, String text, int id,
			Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		// The Intent carries no extras, so the screen opened from the notification receives only
		// its class; ChatAreaTest checks that the saved intent has none.
		PendingIntent pi = PendingIntent.getActivity(activity, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(
				activity, CHANNEL_ID) : new Notification.Builder(activity);
		Notification notification = builder
				.setSmallIcon(R.drawable.ic_launcher).setTicker(text)
				.setContentTitle(title).setContentText(text)
				.setContentIntent(pi).setAutoCancel(true).build();
		// Posting again with the same id replaces the earlier notification instead of adding a
		// second one.
		notificationManager.notify(id, notification);
	}

	/**
	 * 将文件读入ByteArrayOutputStream，没有文件（纯文字发布）或读取失败时返回null
	 */
	public ByteArrayOutputStream fileConversionBAOS(File file) {
		ByteArrayOutputStream baos = null;
		if (file == null) {
			return null;
		}
		try {
			InputStream is = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int len = 0;
			// Copies up to 1 KB per read until read returns -1; for example, a 2500-byte file
			// takes reads of 1024, 1024 and 452 bytes.
			while ((len = is.read(bytes)) != -1) {
				baos.write(bytes, 0, len);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Partial content is dropped, so the caller gets null, the same as for a missing file.
			baos = null;
		}
		return baos;
	}

	public InputStream byte2ConversionInputStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * 隐藏手机号中间四位，如 13812345678 得到 138****5678
	 */
	public String processMobile(String mobile) {
		// Keeps the first three and the last four characters, so the input needs at least seven
		// characters.
		return mobile.substring(0, 3) + "****"
				+ mobile.substring(mobile.length() - 4);
	}

	public void showProgressDialog(String message) {
		// The dialog is indeterminate and can be cancelled; only the newest one is kept, so
		// dismissProgressDialog closes whichever dialog was shown last.
		progressDialog = ProgressDialog.show(activity, null, message, true, true);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * GPS是否打开
	 */
	public boolean getGPSEnabled() {
		LocationManager lm = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 网络是否连接
	 */
	@SuppressWarnings("deprecation")
	public boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no default network, which counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
