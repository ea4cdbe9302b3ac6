/*
 * Runs a registration screen that collects a nickname, mobile number, password and password
 * confirmation, and prefills the mobile number from the launching intent. When the next button is
 * pressed, validate checks the fields in a fixed order. If they pass, a blocking progress dialog
 * opens and a background thread builds an AccountExchange and passes it to register, which sends
 * it to a SOAP web service. The thread posts the reply text to myHandler, which closes the dialog
 * and shows the text on the UI thread. On success the mobile number is also cached and the login
 * screen is started.
 */
package com.syrevio.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.syrevio.android.po.AccountExchange;
import com.syrevio.android.ui.R;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.TheCacheUtils;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 注册页面
 */
public class RegisterActivity extends SherlockActivity implements OnClickListener {

	private ImageView nextBtn;
	private ImageView returnBtn;
	private TheCacheUtils cache;
	protected String accountId = null;
	private EditText nick;
	private EditText password;
	private EditText mobile;
	private EditText checkpwd;
	//先定义一个用来显示等待响应的progressDialog
	private ProgressDialog myDialog;	
	private SysConstantUtils constantUtil;
	private ConnectionUtils connUtil;
	private AppMsgUtils msgUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_activity);
		constantUtil=new SysConstantUtils();
		connUtil=new ConnectionUtils();
		msgUtil=new AppMsgUtils(RegisterActivity.this);
		// The worker thread in onClick posts to myHandler, so it must exist before any click; it
		// is created here on the main thread, so its messages are handled there.
		myHandler = new MyHandler();
		
		showMsg();
		
		findById();

		setListener();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 自定义背景颜色
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor(getResources().getString(R.string.back_layout_color))));

		return true;
	}
	private void showMsg(){
		msgUtil.showCustom(getResources().getString(R.string.alert_phonepass),
				constantUtil.getALERTNORMALTIME(), R.color.project_color, msgUtil.TOP);
	}

	/**
	 * 找到并实例化
	 */
	@SuppressWarnings("deprecation")
	private void findById() {
		/*接受上个view传递过来的手机号*/
		Intent intent = getIntent();
		// This is the mobile number sent by the previous screen under the key from
		// SysConstantUtils, and it prefills the mobile field below.
		String phone = intent.getStringExtra(constantUtil.getKEY_MOBILE()); 

		this.nextBtn = (ImageView) this.findViewById(R.id.register_next);
		this.returnBtn = (ImageView) this.findViewById(R.id.register_return);
		this.nick = (EditText) this.findViewById(R.id.nick);
		this.mobile = (EditText) this.findViewById(R.id.mobile);
		mobile.setText(phone);
		this.password = (EditText) this.findViewById(R.id.password);
		this.checkpwd = (EditText) this.findViewById(R.id.checkpwd);
	}

	/**
	 * 设置按钮事件监听
	 */
	private void setListener() {
		nextBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_return:
			Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.register_next:
			if (validate()) {
				// The dialog is indeterminate and cannot be cancelled (last argument false), so
				// only MyHandler.handleMessage closes it, and every path through the thread below
				// must therefore send a message.
				myDialog = ProgressDialog.show(RegisterActivity.this, "系统提示",
						"正在注册，请稍后...", true, false);
				final AccountExchange account = new AccountExchange();
				account.setNick(this.nick.getText().toString());
				account.setMobile(this.mobile.getText().toString());
				account.setPassword(this.password.getText().toString());
				// A new account starts with integral and aid both zero.
				account.setTime(connUtil.getCurrentTime(2));
				account.setIntegral(0L);
				account.setAid(0L);
				//开启一个线程来实现Runnable接口
				new Thread(new Runnable(){
					//定义消息传送对象
					String message="";
					public void run() {
						String result;
						try {
							result = register(account);
							// Each branch compares the reply to an exact server reply text, and
							// only the success branch caches the number and opens the login
							// screen.
							if (result != null&&result.equals("手机用户已存在")) {
								message=result;
							}else if(result.equals("注册失败")){
								message=result;
							}else if (result != null&&result.equals("注册成功")) {
								message="注册成功";
								cache = new TheCacheUtils(getApplicationContext());
								// The entered mobile number is stored in the cache under the key
								// "mobile", and the login intent carries a prompt asking for the
								// password.
								cache.writeStr("mobile", mobile.getText().toString());
								Intent intent = new Intent();
								intent.setClass(RegisterActivity.this, LoginActivity.class);
								intent.putExtra("message", "注册成功，请输入密码");
								startActivity(intent);
								
							}
						} catch (IOException e) {
							e.printStackTrace();
						} 
						Log.d("thread.......", "mThread........");
						//新建消息对象
						Message msg=new Message();
						//新建消息的传递的数据对象，也就是需要传递数据
						Bundle b=new Bundle();
						b.putString("message", message);
						msg.setData(b);
						// The message is sent after the try block, so it goes out even when
						// register throws and the progress dialog is still closed.
						myHandler.sendMessage(msg);
						
					}
					
				}).start();
				
				
			}
			break;
		default:
			break;
		}
	}
	//创建消息响应对象
	private MyHandler myHandler;
	//创建消息响应子类
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
		public MyHandler() {
		}
		public MyHandler(Looper L){
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			/*点处消息，接触等待条*/
			myDialog.dismiss();
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// This reads the result text that the worker thread put under "message".
			String message=msg.getData().getString("message");
			msgUtil.showRedAlert(message,msgUtil.TOP);
			
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Unlike the no-argument showMsg, this opens a modal alert with one confirm button and no
	 * click handler, so pressing the button just closes it.
	 */
	public void showMsg(String str) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		dialog.setMessage(str);
		dialog.setPositiveButton("确定", null);
		dialog.show();
	}

	/**
	 * 注册
	 */
	public String register(AccountExchange account) {
		String msg="";
		String nameSpace = constantUtil.getSERVICE_NS();
		String methodName = constantUtil.getACCOUNT_REGISTER();

		LinkedHashMap<String, Object> opts = new LinkedHashMap<String, Object>();
		opts.put("accountExchange", account);

		SoapObject soap = connUtil.executeWebService(constantUtil.getACCOUNT_SERVICEURL(),nameSpace, methodName,null,opts);
		if(soap!=null){
			msg = soap.getProperty(0).toString();
		}else{
			msgUtil.showRedAlert(getResources().getString(R.string.error_datafail),msgUtil.TOP);
		}
		return msg;
	}

	/**
	 * 简单的输入验证
	 */
	private boolean validate() {
		boolean valid = false;
		String nickname = nick.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		String phonenum = mobile.getText().toString().trim();
		String repwd = checkpwd.getText().toString().trim();

		if (nickname.equals("")) {
			msgUtil.showRedAlert("昵称不能为空",msgUtil.TOP);
			nick.requestFocus();
		} else if (nickname.length() > 12) {
			msgUtil.showRedAlert("昵称长度不能超过12个字符",msgUtil.TOP);
			nick.requestFocus();
		} else if (phonenum.equals("")) {
			msgUtil.showRedAlert("手机号不能为空",msgUtil.TOP);
			mobile.requestFocus();
		} else {
			// The pattern accepts 11 digits: a three-digit prefix of 130–139, 150, 151, 153,
			// 156–159, 180, 182, 183 or 185–189, then exactly eight digits. For example,
			// "13812345678" matches through 13[0-9], while "15212345678" fails because 152 is not
			// listed.
			String regex = "^(13[0-9]|15[01]|153|15[6-9]|180|18[23]|18[5-9])\\d{8}$";
			System.out.println(mobile.getText().toString().trim().matches(regex));
			if (!mobile.getText().toString().trim().matches(regex)) {
				msgUtil.showRedAlert("您输入的不是手机号",msgUtil.TOP);
				mobile.requestFocus();
				mobile.setText("");
			} else if (pwd.equals("")) {
				msgUtil.showRedAlert("密码不能为空",msgUtil.TOP);
				password.requestFocus();
			} else if (pwd.length() < 6 || pwd.length() > 18) {
				msgUtil.showRedAlert("密码长度应在6-18个字符之间",msgUtil.TOP);
				password.requestFocus();
				password.setText("");
				checkpwd.setText("");
			} else {
				if ("".equals(repwd)) {
					msgUtil.showRedAlert("确认密码不能为空",msgUtil.TOP);
					checkpwd.requestFocus();
				} else if (!password.getText().toString().trim()
						.equals(checkpwd.getText().toString().trim())) {
					msgUtil.showRedAlert("两次输入的密码不一致",msgUtil.TOP);
					checkpwd.requestFocus();
					checkpwd.setText("");
				} else {
					valid = true;
				}
			}
		}
		return valid;
	}

}
