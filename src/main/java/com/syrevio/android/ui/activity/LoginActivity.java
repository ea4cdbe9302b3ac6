/*
 * Signs in with a mobile number and password. The login web service is called on a worker thread,
 * and the first response property is handed to MyHandler on the UI thread along with the submitted
 * values. The handler treats null as no response and "fail" as bad credentials. Any other result
 * is parsed as JSON: its aid and nick, together with the mobile and password, are written to the
 * cache and set on SharedProject. The handler then opens CustomZoomAnimation and finishes this
 * screen.
 */
package com.syrevio.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.anim.CustomZoomAnimation;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.TheCacheUtils;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 登录页面：手机号和密码，登录成功后缓存账号并进入主界面
 */
public class LoginActivity extends SherlockActivity implements OnClickListener {

	private EditText mobile;
	private EditText password;
	private TheCacheUtils cache;
	private SysConstantUtils constantUtil;
	private ConnectionUtils connUtil;
	private AppMsgUtils msgUtil;
	private SharedProject shared;
	private MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		constantUtil = new SysConstantUtils();
		connUtil = new ConnectionUtils();
		msgUtil = new AppMsgUtils(this);
		cache = new TheCacheUtils(getApplicationContext());
		shared = (SharedProject) getApplication();
		// Created on the UI thread so handleMessage may update alerts and start activities.
		myHandler = new MyHandler();

		mobile = (EditText) findViewById(R.id.login_mobile);
		password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		try {
			// Pre-fills the last cached mobile number; on IOException the field simply stays
			// empty.
			mobile.setText(cache.readStr("mobile"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 上个页面传来的提示
		String msg = getIntent().getStringExtra("message");
		if (msg != null) {
			// Shown only when the launching intent carried a "message" extra.
			msgUtil.showCustom(msg, constantUtil.getALERTNORMALTIME(), R.color.project_color, msgUtil.TOP);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Both fields are read and trimmed on the UI thread and captured as finals for the
			// worker, which must not read the EditTexts itself.
			final String phonenum = mobile.getText().toString().trim();
			final String pwd = password.getText().toString().trim();
			// 开启线程登录
			new Thread(new Runnable() {
				public void run() {
					LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
					params.put("mobile", phonenum);
					params.put("password", pwd);
					SoapObject so = connUtil.executeWebService(constantUtil.getACCOUNT_SERVICEURL(),
							constantUtil.getSERVICE_NS(), constantUtil.getACCOUNT_LOGIN(), null, params);
					Message msg = new Message();
					Bundle b = new Bundle();
					// Holds the first property of the SOAP response as text, or null when the call
					// returned nothing; the handler uses null to show error_datafail.
					b.putString("result", so != null ? so.getProperty(0).toString() : null);
					// The submitted mobile and password travel with the message, so the handler
					// caches exactly what was sent rather than the current field contents.
					b.putString("mobile", phonenum);
					b.putString("pwd", pwd);
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
			}).start();
			break;
		case R.id.login_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			// Passes the typed mobile number on to RegisterActivity under KEY_MOBILE.
			intent.putExtra(constantUtil.getKEY_MOBILE(), mobile.getText().toString().trim());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String result = b.getString("result");
			if (result == null) {
				msgUtil.showRedAlert(getResources().getString(R.string.error_datafail), msgUtil.TOP);
			} else if (result.equals("fail")) {
				msgUtil.showRedAlert("手机号或密码错误", msgUtil.TOP);
			} else {
				try {
					// 缓存账号，MainActivity下次启动时读取并自动登录
					JSONObject obj = new JSONObject(result);
					// optString yields an empty string when a key is missing, so a reply without
					// aid or nick still logs in with empty values.
					String aid = obj.optString(constantUtil.getKEY_AID());
					String nick = obj.optString(constantUtil.getKEY_NICK());
					cache.writeStr("mobile", b.getString("mobile"));
					cache.writeStr("pwd", b.getString("pwd"));
					cache.writeStr("aid", aid);
					cache.writeStr("nick", nick);
					shared.setAid(aid);
					shared.setNick(nick);
					Intent intent = new Intent(LoginActivity.this, CustomZoomAnimation.class);
					intent.putExtra("message", "登录成功");
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
