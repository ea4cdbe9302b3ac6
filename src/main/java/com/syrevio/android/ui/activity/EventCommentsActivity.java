/*
 * Provides a screen for writing a comment on an event and posting it. onCreate reads the event id
 * and type from the launching Intent and wires up the views, while afterTextChanged keeps
 * textLimit equal to the characters still allowed. When the upload menu item is chosen,
 * uploadValidation checks that count, then a worker thread calls uploadComment, which sends a
 * CommentExchange through a SOAP web service and returns a status string. MyHandler receives that
 * string on the main thread, dismisses the shared myDialog, and either returns result code 1 and
 * finishes or shows a failure alert.
 */
package com.syrevio.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.syrevio.android.po.CommentExchange;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.JotaNullClass;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.SysUtils;

import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

public class EventCommentsActivity extends SherlockActivity implements OnClickListener,TextWatcher {
	
	private SysConstantUtils constantUtil;
	private ConnectionUtils connUtil;
	private Handler myHandler;
	private SharedProject shared;
	private AppMsgUtils msgUtil;
	private SysUtils sysUtil;
	//定义进度表（提示框）
	private ProgressDialog myDialog;
	
	private String eventId;
	private String eventType;
	/**
	 * Negative means the text is over the limit, and equal to the full limit means nothing is
	 * typed; onCreate resets it to the full limit before any typing.
	 */
	private int textLimit = 0; //记录内容中文字剩余字数
	//定义长度表
	private TextView tvLimit;
	//定义键盘层
	private LinearLayout llEditTextPanel;
	//定义textarea
	private EditText content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventcomments_activity);
		//初始化变量
		constantUtil = new SysConstantUtils();
		connUtil = new ConnectionUtils();
		sysUtil = new SysUtils(this);
		msgUtil = new AppMsgUtils(this);
		myHandler= new MyHandler();
		//初始化EventCommentsActivity
		findViewById();
		setListener();
		// 取得传入的参数
		Intent intent = getIntent();// 跳转过来的Intent
		Bundle b = intent.getExtras();
		// The extras must be present, and eventId must be a decimal integer string because
		// uploadComment parses it with Long.parseLong.
		eventId = b.getString(constantUtil.getKEY_EID());
		eventType = b.getString(constantUtil.getKEY_TYPE());
		textLimit = constantUtil.getTEXT_LIMIT();
		// The application object must be a SharedProject, since uploadComment reads the account id
		// from it.
		shared=(SharedProject)getApplication();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.comments_upload:
				if(uploadValidation()){
					// The dialog cannot be cancelled, so the screen stays blocked until MyHandler
					// dismisses it after the upload returns.
					myDialog = ProgressDialog.show(this,  
							"正在上传", //进度表标题
							"请稍候..", //进度表内容
							true, //不显示具体进程
							false //不可取消
					);  
					//启动分线程去传评论记录
					new Thread(new Runnable() {
						public void run() {
							// The blocking web service call runs on this worker thread, and its
							// result reaches the UI only through myHandler, which was created in
							// onCreate and so handles messages on the main thread.
							String statusCode = uploadComment();
							Message msg=new Message();
							Bundle b=new Bundle();//存放数据
							b.putString("statusCode",statusCode);
							msg.setData(b);
							//发消息 
							myHandler.sendMessage(msg); 
						}
					}).start();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.eventcomments_activity, menu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//设置ActionBar背景颜色
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(
						Color.parseColor(getResources().getString(
								R.string.back_layout_color))));
		return true;
	}
	
	private void findViewById(){
		llEditTextPanel = (LinearLayout) findViewById(R.id.comments_edittextLayout);
		tvLimit = (TextView)findViewById(R.id.comments_text_limit);
		//设置textarea中显示的可输入字符长度
		tvLimit.setText(String.valueOf(constantUtil.getTEXT_LIMIT()));
		 //findViewById entering control for content
		content = (EditText) findViewById(R.id.comments_content);
	}
	
	private void setListener(){
		llEditTextPanel.setOnClickListener(this);
		//监视输入框中字符个数多少
		content.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the panel around the text field opens the soft keyboard.
			case R.id.comments_edittextLayout:
				//显示输入法
				sysUtil.showInputMethod();
				break;
		}
	}
	
	/**
	* 上传事件评论
	*/
	public String uploadComment() {
		//创建存放需要传送参数值的集合
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		//创建评论信息实体类的实例
		CommentExchange commentExchange = new CommentExchange();
		// The account id from SharedProject must also parse as a long.
		commentExchange.setAid(Long.parseLong(shared.getAid()));
		commentExchange.setEid(Long.parseLong(eventId));
		commentExchange.setContent(content.getText().toString());
		commentExchange.setType(eventType);
		commentExchange.setTime(connUtil.getCurrentTime(2));//设置当前时间
		//将实体类对象存放到参数集合中
		params.put("commentExchange", commentExchange);
		// 调用WebService上传评论
		SoapObject so = connUtil.executeWebService(constantUtil.getFILTERDATA_SERVICEURL(), constantUtil.getSERVICE_NS(), constantUtil.getFILTERDATA_WRITECOMMENT(), null, params);
		// A null response is reported as "fail"; otherwise the first property of the reply becomes
		// the status checked by MyHandler.
		return so==null?"fail":so.getProperty(0).toString();
	}
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {  
		public void handleMessage(Message msg) {
		   sysUtil.initNotification();
		   myDialog.dismiss();
		   Bundle b=msg.getData();
		   // Only the exact string "success" counts as posted; any other value, including "fail",
		   // takes the error branch and is shown in the alert.
		   if(b.getString("statusCode").equals("success")){
			   sysUtil.showInfoToNotification(getResources().getString(R.string.msg_send_prompt),"事件评论成功",sysUtil.sendNotifyId, JotaNullClass.class);
			   Intent intent = new Intent();
			   intent.putExtra("result", "ok");
			   //设置返回的resultCode
			   setResult(1, intent);
			   finish();
		   }else{
			   sysUtil.showInfoToNotification( getResources().getString(R.string.msg_send_prompt),"事件评论失败",sysUtil.sendNotifyId, JotaNullClass.class);
			   msgUtil.showRedAlert("事件评论失败，errorCode:"+b.getString("statusCode"),msgUtil.TOP);
		   }
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    }
	
	@Override
	public void afterTextChanged(Editable s) {
		//实时设置剩余字数
		 textLimit= constantUtil.getTEXT_LIMIT() - s.length();
		 if(textLimit < 0 ){
			 //字数超出限制，剩余字数颜色变红
			 tvLimit.setTextColor(getResources().getColor(R.color.back_red));
		 }else{
			 //剩余字数颜色变黑
			 tvLimit.setTextColor(getResources().getColor(R.color.back_black));
		 }
		 tvLimit.setText(String.valueOf(textLimit));
	}
	
	public boolean uploadValidation(){
		 boolean flag = false;
		 // The over-limit case is checked first, then the empty case, where textLimit still equals
		 // the full limit because no characters were typed.
		 if(textLimit < 0 )
			 msgUtil.showRedAlert("您输入的文字已超出"+constantUtil.getTEXT_LIMIT()+"个了", msgUtil.TOP);	
		 else if (textLimit == constantUtil.getTEXT_LIMIT()){
			 msgUtil.showRedAlert("请先输入的文字吧", msgUtil.TOP);
		 }else
			 flag = true;
		return flag;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
	}
}
