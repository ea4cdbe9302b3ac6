/*
 * Startup screen that sends the user to the upgrade notes, the login form or the main animation.
 * onCreate builds its helpers and calls execute, which works on a background thread. That thread
 * either opens the upgrade screen, or waits two seconds and then logs in with the stored mobile
 * number and password, opening LoginActivity when either value is missing. The login result goes
 * to MyHandler, which runs on the main thread. Failed logins are retried before a dialog is shown,
 * and a successful login copies account data into the shared application object and starts
 * CustomZoomAnimation.
 */
package com.syrevio.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.activity.LoginActivity;
import com.syrevio.android.ui.anim.CustomZoomAnimation;
import com.syrevio.android.ui.flingpage.ActContentByDefinedView;
import com.syrevio.android.ui.fragment.LeftFragment;
import com.syrevio.android.ui.fragment.RightFragment;
import com.syrevio.android.ui.fragment.ViewPageFragment;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.SysUtils;
import com.syrevio.android.util.TheCacheUtils;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

public class MainActivity extends SherlockActivity{
	ViewPageFragment viewPageFragment;
	LeftFragment leftFragment;
	RightFragment rightFragment;
	private ConnectionUtils connectionUtils;
	private SysConstantUtils constantUtils;
	private TheCacheUtils cache;
	/**
	 * The handler is created in onCreate on the main thread, so messages sent from the worker
	 * thread are handled there.
	 */
	private MyHandler myHandler;
	private SysUtils sysUtil;
	private SharedProject shared;
	/**配置文件*/
	private String changeData = "changeData";
	private String chengeContent ="chengeContent";
	private String versionContent="versionContent";
	private String appVersion="1.15.0";
	/**
	 * A stored flag equal to CHANGE_NO, which is also the default when no flag exists, means the
	 * upgrade screen has never been shown.
	 */
	private int  isChange =0;
	private int CHANGE_NO =0;
	private int  CHANGE_YES =1;
	/**登录次数*/
	private int loginNumber = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		shared = (SharedProject)getApplication();
		myHandler = new MyHandler();
		connectionUtils = new ConnectionUtils();
		constantUtils = new SysConstantUtils();
		cache = new TheCacheUtils(this.getApplicationContext());
		sysUtil = new SysUtils(this);
		execute();
	}
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().hide();
		return true;
	}
	
	/**
	 * Runs on a worker thread so the version check, the pause and the blocking SOAP login stay off
	 * the main thread. Results reach the UI only through myHandler.
	 */
	private void execute()
	{
		//开启多线程执行请求
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isVersionChange()) {
					Intent intent = new Intent(MainActivity.this,ActContentByDefinedView.class);
					startActivity(intent);
				} else {
					try {// 暂停2秒时间
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						String phonenum = cache.readStr("mobile");
						String pwd = cache.readStr("pwd");
						if (phonenum != null && !phonenum.equals("")&& pwd != null && !pwd.equals("")) {
							query(phonenum, pwd);// 执行登录验证
						} else {
							Intent intent = new Intent(MainActivity.this,LoginActivity.class);
							startActivity(intent);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}
	//-----------------------升级内容显示----------------------
	@SuppressLint("CommitPrefEdits")
	private boolean isVersionChange() {
		boolean versionChanged =false;
		
		SharedPreferences prefs = getSharedPreferences(changeData,MODE_PRIVATE);
		// Trace of the check: on first run the flag is missing and reads as 0, so the method
		// returns true and saves 1 with the current version. Later runs with the same version
		// return false. After an app update the saved version differs, so the method returns true
		// and the new version is saved.
		int tempChange = prefs.getInt(chengeContent,isChange);
		String tempVersion = prefs.getString(versionContent,appVersion);
		
		if (tempChange != CHANGE_NO) {// 如果升级内容没有改变
			if (tempVersion.equals(sysUtil.getAppVersion())) {// 如果版本号没有改变
				versionChanged=false;
			}else{
				versionChanged=true;
				//改变变量值，重新赋值
				SharedPreferences.Editor editor = getSharedPreferences(changeData,
				MODE_PRIVATE).edit();
				editor.putInt(chengeContent, CHANGE_YES); // 往sp里面存储数据
				editor.putString(versionContent, sysUtil.getAppVersion());
				// commit writes synchronously, which does not block the UI because this method
				// only runs on the worker thread.
				editor.commit();
			}
		}else{
			versionChanged=true;
			//改变变量值，重新赋值
			SharedPreferences.Editor editor = getSharedPreferences(changeData,
			MODE_PRIVATE).edit();
			editor.putInt(chengeContent, CHANGE_YES); // 往sp里面存储数据
			editor.putString(versionContent, sysUtil.getAppVersion());
			editor.commit();
		}
		
		return versionChanged;
		
	}
	
	/*
	 * 用户登录验证
	 */
	private void query(String mobile,String password)
	{
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);
		// The service endpoint, namespace and method name all come from SysConstantUtils.
		SoapObject so = connectionUtils.executeWebService(constantUtils.getACCOUNT_SERVICEURL(), constantUtils.getSERVICE_NS(), constantUtils.getACCOUNT_LOGIN(),null,params);
		// 交给Handler处理结果
		Message msg = new Message();
		Bundle b = new Bundle();
		// A null SOAP response becomes "fail". Any other first property counts as a success,
		// because the handler only compares the result against "fail".
		if(so != null){
	        b.putString("result", so.getProperty(0).toString());
		}else{
			b.putString("result", "fail");
		}
        msg.setData(b);
        myHandler.sendMessage(msg);
	}
	/**
	 * 
	 * 重新登录提示框，用户手动确认,创建之前先登录两次，如果登录失败，所报的提示信息
	 * */
	private DialogInterface.OnClickListener againConnListener =
			  new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int button){
	                switch (button) {
	                // Positive retries the whole startup sequence; negative ends the process.
	                case DialogInterface.BUTTON_POSITIVE:
	                	// A retry repeats the whole sequence, including the version check and the
	                	// two-second pause.
	                	execute();
	                    break;
	                case DialogInterface.BUTTON_NEGATIVE:
	                	 try {  
	                	    System.exit(0);  
	                	  } catch (Throwable e) {  
	                	    e.printStackTrace();  
	                	  }  
	                	  break;  
	                }
	            }
	};
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.getData().getString("result").equals("fail")){
				if(loginNumber <= 2){
					// Each retry starts a new worker thread through execute.
					execute();
					loginNumber++;
				}else{
					//通过对话框，提示用户
					 new AlertDialog.Builder(MainActivity.this).setTitle(R.string.msg_system_prompt)
					            .setMessage(R.string.msg_main_conn_fail).setPositiveButton(R.string.msg_main_conn_true, 
					            		againConnListener).setNegativeButton(R.string.msg_negative_prompt, againConnListener).setCancelable(false).show();
				}
			}else{
				//将数据写入到内存中
				try
				{
					// readStr can throw IOException, and if it does, neither value is stored and
					// no screen is opened.
					shared.setAid(cache.readStr("aid"));
					shared.setNick(cache.readStr("nick"));
					//进行页面跳转，
					Intent intent = new Intent();  
					intent.setClass(MainActivity.this, CustomZoomAnimation.class);
					 //传值到CustomZoomAnimation.class
	                intent.putExtra("message", "登录成功");
	                //启动动画
					startActivity(intent);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
