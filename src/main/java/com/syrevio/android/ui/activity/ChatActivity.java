/*
 * Chat screen for one conversation: it works out the chat partner, loads the whole message history
 * from a SOAP web service, shows it in a list, marks it read, sends new messages and appends
 * messages announced by a local broadcast. onCreate reads the partner from the intent extras or,
 * when there are none, from the static push data. It then fetches the history on a worker thread
 * and hands the reply to MyHandler on the UI thread, which fills mDatas and triggers updateIsread.
 * mDatas is the list the adapter displays, so every path that adds a message follows with
 * notifyDataSetChanged. The static fields isForeground, currentFriend and extrasChat hold values
 * shared across instances of this class.
 */
package com.syrevio.android.ui.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

import com.syrevio.android.po.ChatMessage;
import com.syrevio.android.service.JpushReceiver;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.adapter.ChatMessageAdapter;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.SysUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Push-instrumented activity; the static fields below belong to the class, not to one screen.
 */
public class ChatActivity extends InstrumentedActivity {
	
	private ConnectionUtils connUtil;// webservice请求操作封装类
	private AppMsgUtils msgUtil; // 消息提示框封装类
	private SysUtils sysUtils;
	private SysConstantUtils constantUtil;
	private SharedProject shared; // 获取全局变量类
	
	/** 聊天对象的信息*/
	private String acceptid = ""; // 接收方id
	private String chatNick = ""; // 与谁聊天的昵称
    
    /**
     * 为聊天提供的推送数据
     */
    public static String currentFriend;
    /**
     * Static, so these keep their values across instances. processJsonData overwrites
     * currentFriend with each parsed entry's acceptid; sendMessage sends to acceptid.
     */
    public static String extrasChat;
    ArrayList<HashMap<String, Object>> mylist = null;
	/**
	 * 消息列表QQ消息框
	 */
	private List<ChatMessage> mDatas = new ArrayList<ChatMessage>();
	/**
	 * The adapter shows mDatas directly, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	private ListView mChatView;
	private ChatMessageAdapter mAdapter;

	private MyHandler myHandler; // 消息处理器
	private final Timer timer = new Timer();
	
    /**
     * 底部发送消息按钮
     */
    private Button chatSendButton;
    private EditText editText;
    
	/**
	 * The only action MessageReceiver reacts to.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.syrevio.android.ui.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private TextView titleText;// 标题文字
	private LinearLayout llChatBack; //自定义标题栏左返回键
	private MessageReceiver mMessageReceiver;
	public static boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置ContentView
		setContentView(R.layout.chat_activity);
		
		// 初始化操作
		connUtil = new ConnectionUtils();
		msgUtil = new AppMsgUtils(ChatActivity.this);
		sysUtils = new SysUtils(this);
		constantUtil = new SysConstantUtils();
		shared = (SharedProject) ChatActivity.this.getApplication()
				.getApplicationContext(); // 获取全局变量类
		myHandler = new MyHandler();
		
		// 获取组件
		chatSendButton = (Button) findViewById(R.id.chat_bottom_sendbutton);
		editText = (EditText) findViewById(R.id.chat_bottom_edittext);
		mChatView = (ListView) findViewById(R.id.chat_list);
		
		// 初始化适配器
		mAdapter = new ChatMessageAdapter(this, mDatas);
		mChatView.setAdapter(mAdapter);
		
		// Must run before getChatmsgListData, which reads acceptid to build its request.
		processIntent(); //判断消息来源
		
		getChatmsgListData(); //数据初始化 

		registerMessageReceiver(); //广播
		
		setCustomActionBarById(R.layout.chat_head);
		isForeground = true;
		// Closes the push notification when this screen's partner is the one named by the latest
		// push data.
		if (acceptid.equals(currentFriend)) {
			JpushReceiver.closeInfoNotification();
		}
	}

    /**
     * 判断消息来源加载数据
     */
	private void processIntent() {
		// 判断消息来源
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			acceptid = bundle.getString(constantUtil.getKEY_AID());
			chatNick = bundle.getString(constantUtil.getKEY_NICK());
		} else {
			// No extras means the screen came from a push, so the partner is taken from the static
			// push JSON; processJsonData must run first because it assigns currentFriend, which
			// the next line reads.
			extrasList = processJsonData(extrasChat);
			acceptid = currentFriend;
			// The nick comes from the first parsed entry.
			chatNick = extrasList.get(0).getSendName();
		}
	}
   
    /**
     * 设置标题栏
     * @param layoutId
     */
    private void setCustomActionBarById(int layoutId)
    {
        final ActionBar actionbar = getActionBar();
        if (actionbar != null)
        {
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayShowCustomEnabled(true);
            View cActionBar = 
                ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).
                inflate(layoutId, null);
            titleText = (TextView) cActionBar.findViewById(R.id.chat_title_text); //标题字样
            titleText.setText(chatNick);
    		llChatBack = (LinearLayout) cActionBar.findViewById(R.id.chat_head_back); //返回键
    		// setListener uses llChatBack, so it runs after that view is looked up.
    		setListener();
            final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionbar.setCustomView(cActionBar, lp);
        }
    }
    
	/**
	 * 获取与当前聊天对象的全部聊天记录
	 */
	private void getChatmsgListData() {
		// The SOAP call blocks, so it runs on a new thread; its reply reaches the UI through
		// myHandler.
		new Thread(new Runnable() {
			public void run() {
				LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
				// Both ids must be decimal strings that Long.parseLong accepts.
				params.put("sendid", Long.parseLong(shared.getAid()));
				params.put("acceptid", Long.parseLong(acceptid));
				// "all" asks for the full history rather than messages after a time.
				params.put("sendtime", "all");
								
				SoapObject so = connUtil.executeWebService(
						constantUtil.getFILTERDATA_SERVICEURL(),
						constantUtil.getSERVICE_NS(),
						constantUtil.getFILTERDATA_GETCHATMSGSDATA(), null,
						params);
				if (so != null) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("result", so.getProperty(0).toString());
					// handleMessage only processes bundles whose "test" value is "get".
					b.putString("test", "get");
					msg.setData(b);
					myHandler.sendMessage(msg);
				} else {
					msgUtil.showRedAlert("未成功连接到服务器，请退出后重新进入", msgUtil.TOP);
				}
			}
		}).start();
	}
	
	ArrayList<ChatMessage> extrasList;
	/**
	 * Returns the parsed list when "msg" is "Yes" and null when it is "No". It returns an empty
	 * list for null input, for any other "msg" value or on a JSON error. Example:
	 * {"msg":"Yes","chatmsgsList":[{"sendid":"5","acceptid":"9",...}]} with own aid "5" gives one
	 * OUTPUT message.
	 */
	public ArrayList<ChatMessage> processJsonData(String result) {
		JSONObject obj;
		String msg;
		ArrayList<ChatMessage> tempList = new ArrayList<ChatMessage>();
		ChatMessage msgItem;
		if (result != null) {
			try {
				obj = new JSONObject(result);
				msg = obj.optString("msg");
				if (msg.equals("Yes")) {
					JSONArray jsonArray = (JSONArray) obj.get("chatmsgsList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject objStr = jsonArray.getJSONObject(i);
						msgItem = new ChatMessage();
						String sendid = objStr.getString("sendid");
						currentFriend = objStr.getString("acceptid");
						// Ids are compared as strings, so "05" and "5" count as different senders.
						if (sendid.equals(shared.getAid())) { //判断该条消息是自己还是别人发的
							msgItem.setType(ChatMessage.Type.OUTPUT);
						} else {
							msgItem.setType(ChatMessage.Type.INPUT);
						}
						 //没有UTC时区的时间字符串,直接插入数据
						String sendtime = objStr.getString("sendtime");
						msgItem.setDateStr(sendtime);				
						msgItem.setSendName(objStr.getString("sendNick"));
						msgItem.setMsg(objStr.getString("content"));
						tempList.add(msgItem);
					}
					return tempList;
				} else if (msg.equals("No")) {
					tempList = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tempList;
	}
	
	/**
	 * 消息已读
	 */
	private void updateIsread() {
		new Thread(new Runnable() {
			public void run() {
				LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("sendid", Long.parseLong(shared.getAid()));
				params.put("acceptid", Long.parseLong(acceptid));
				// The newest message's date string marks how far the history counts as read;
				// callers run this only when mDatas is not empty.
				String sendtime = mDatas.get(mDatas.size() - 1).getDateStr();
				params.put("sendtime", sendtime);
								
				SoapObject so = connUtil.executeWebService(
						constantUtil.getFILTERDATA_SERVICEURL(),
						constantUtil.getSERVICE_NS(),
						constantUtil.getFILTERDATA_UPDATEISREADDATA(), null,
						params);
				if (so == null) {
					msgUtil.showRedAlert("未成功连接到服务器，请退出后重新进入", msgUtil.TOP);
				}
			}
		}).start();
	}
	
	  /**
     * 设置监听器
     */
    private void setListener() {
    	//发送消息
    	chatSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessage(v); //发送消息
			}
		});
    	//返回按钮
    	llChatBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 finish();
			}
		});
     }
    
	/**
	 * 发送消息按钮监听事件
	 * @param view
	 */
	public void sendMessage(View view) {
		// Read on the UI thread before the worker starts; the final copy lets the worker's reply
		// code use it.
		final String content = editText.getText().toString();
		if(TextUtils.isEmpty(content)){		//内容是否填完整校验
			msgUtil.showRedAlert("您还没有填写信息呢...", msgUtil.TOP);
			return;
		}
		final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("sendid",Long.parseLong(shared.getAid()));
		// The recipient is this screen's partner, acceptid: a push may change currentFriend.
		params.put("acceptid",Long.parseLong(acceptid));
		params.put("content",content);
		// The time is stamped when the message is queued, before the network call.
		params.put("sendtime",connUtil.getCurrentTime(2));
		// The call runs off the UI thread; its reply is shown back on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final SoapObject so = connUtil.executeWebService(constantUtil.getFILTERDATA_SERVICEURL(),
						constantUtil.getSERVICE_NS(), constantUtil.getFILTERDATA_SENDCHATMSGDATA(), null, params);
				runOnUiThread(new Runnable() {
					public void run() {
						if(so !=null){
							String result = so.getProperty(0).toString();
							// Only the exact reply "success" adds the message; the typed text is
							// kept on other replies so it can be sent again.
							if (result.equals("success")) {
								//设置数据源
								ChatMessage to = new ChatMessage(ChatMessage.Type.OUTPUT, content);
								to.setSendName(shared.getNick()); //设置自己的昵称
								// The displayed time is the local device time, not the server's.
								to.setDate(new Date());
								mDatas.add(to);
								/**
								 * 在列表中显示
								 */
								// 通知适配器，进行数据更新操作
								mAdapter.notifyDataSetChanged();
								// 控制显示lsitview的起始位置，显示最后一行
								mChatView.setSelection(mDatas.size() - 1);	
								editText.setText("");
							} else {
								msgUtil.showRedAlert("聊天信息发送失败，请重新发送", msgUtil.TOP);
							}
						} else {
							msgUtil.showRedAlert("未成功连接到服务器，请重新发送", msgUtil.TOP);
							// When the server can't be reached, the typed text is cleared.
							editText.setText("");
						}
					}
				});
			}
		}).start();
		
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard at once, without waiting for the send to finish.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	@Override
	protected void onResume() {
		// Set again on each return, as onPause clears it.
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cleared whenever the screen leaves the foreground; onResume sets it again.
		isForeground = false;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate, so the receiver lives as long as the
		// activity.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * 处理聊天记录加载结果
	 */
	class MyHandler extends Handler {

		/**
		 * Created on the UI thread in onCreate, so this handler runs messages on the main looper.
		 */
		public MyHandler() {}

		public MyHandler(Looper L) {
			super(L);
		}

		// 接收数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			ChatMessage item;
			if(bundle.getString("test").equals("get"))
			{		
				// Cleared first so a reload replaces the list instead of adding to it; a "No"
				// reply leaves it empty.
				mDatas.clear();
				ArrayList<ChatMessage> chatmsgsList = processJsonData(result);
				// 设置列表
				if (chatmsgsList != null) {
					for (int i = 0; i < chatmsgsList.size(); i++) {
						item = chatmsgsList.get(i);
						mDatas.add(item);
					}
					// 初始化适配器
					mAdapter = new ChatMessageAdapter(ChatActivity.this, mDatas);
					mChatView.setAdapter(mAdapter);
					// 通知适配器，进行数据更新操作
					mAdapter.notifyDataSetChanged();
					// 控制显示listview的起始位置，显示最后一行
					mChatView.setSelection(mDatas.size() - 1);
				}
				//如果消息列表只要有一条消息，就将所有消息变为已读
				if (mDatas.size() != 0) {					
					updateIsread();
				}
			}
		}
	}

	
	/**
	 * Each broadcast parses the current static extrasChat and appends only its first entry.
	 */
	public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            		extrasList = processJsonData(extrasChat);
	               mDatas.add(extrasList.get(0)); //直接添加到集合中
	               mAdapter.notifyDataSetChanged();
	               mChatView.setSelection(mDatas.size() - 1);      
            }
        }
    }
	
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only orders delivery of ordered broadcasts.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
	

}
