/*
 * Shows the accounts found by a friend search and lets the user add, accept or message each one.
 * onCreate starts getFriendsList, which on a worker thread reads the cached search nick, calls the
 * search web service and posts the first SOAP property to MyHandler tagged "search". The handler
 * parses it with processJsonData, fills mylist with one map per row and binds MyAdapter. Each
 * bound row caches its aid and nick under position-suffixed keys, and the row buttons call
 * addFriend, acceptAdd or goChat, which read those keys back; add and accept results come back
 * tagged "add" and are shown as an alert.
 */
package com.syrevio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.syrevio.android.po.FriendItem;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.TheCacheUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 添加好友页面
 */
public class AddFriendActivity extends SherlockActivity {

	// 自定义工具类  
	private AppMsgUtils msgUtil;
	private SysConstantUtils constantUtil;
	private ConnectionUtils connUtil;
	/**
	 * Reassigned with a new instance just before each use, in the worker threads, in goChat and in
	 * every getView call, so the value here is whichever caller assigned it last.
	 */
	private TheCacheUtils cacheUtil;
	
	private SharedProject shared;
	
	private MyHandler myHandler;
	
	ListView list;
	private TextView listText;
	/**
	 * Null until the first search result arrives; MyAdapter reads this field by position at call
	 * time, and the adapter is only set after it has been filled.
	 */
	ArrayList<HashMap<String, Object>> mylist=null;
	public int currentChildPos;
	
	String[] m = null;
	Spinner  spinner; 
	EditText  remarkname ;

	
	@Override public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendslist);
		msgUtil = new AppMsgUtils(this);
		constantUtil =new SysConstantUtils();
		connUtil = new ConnectionUtils();
		cacheUtil =new TheCacheUtils(this);
		// Built with the no-arg constructor on the main thread, so messages posted from the worker
		// threads are handled on the main thread, where the list views can be changed.
		myHandler = new MyHandler();
		shared = ((SharedProject)getApplication());
		
		list=(ListView) findViewById(R.id.list);
		// Must come after the assignments above, because the worker thread uses shared, connUtil,
		// cacheUtil and myHandler.
		getFriendsList();
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
	    // No menu items are inflated; this only turns on the up arrow, whose android.R.id.home
	    // click is handled by onOptionsItemSelected.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setBackgroundDrawable(
	    		new ColorDrawable(Color.parseColor(getResources().getString(R.string.back_layout_color)))
	    );
	    return true;
	}
	
	//获得朋友列表，开子线程
    private void getFriendsList(){
 		new Thread(new Runnable() {
			@Override
			public void run() {
				LinkedHashMap<String,Object> params= new LinkedHashMap<String, Object>();
				// Long.parseLong throws NumberFormatException on a missing or non-numeric aid;
				// only IOException is caught below, so that would end this worker thread.
				params.put("accountId",Long.parseLong(shared.getAid()));
				try {
					// 从缓存读取
					cacheUtil = new TheCacheUtils(getApplicationContext());
					String searchNick = cacheUtil.readStr("searchNick");
					// If reading the cache throws, searchNick is never put and the service is
					// called with accountId alone.
					params.put("searchNick",searchNick);
				} catch (IOException e) {
					e.printStackTrace();
				}
	    		// Runs on this worker thread because the web service call blocks on the network.
	    		SoapObject so=connUtil.executeWebService(constantUtil.getFILTERDATA_SERVICEURL(),
		 				constantUtil.getSERVICE_NS(), constantUtil.getFILTERDATA_SEARCHFRIENDSDATA(),
		 				null, params);
	    		if(so != null){
	    			Message msg = Message.obtain(); 
		            Bundle b = new Bundle();
		            b.putString("result", so.getProperty(0).toString());
		            // The "test" value selects the branch in handleMessage: "search" rebuilds the
		            // list, "add" shows the result text.
		            b.putString("test", "search");
		            msg.setData(b);
		            myHandler.sendMessage(msg);
	    		}else{
	    			// On a null response no message is posted, so the list keeps whatever it
	    			// showed before.
	    			msgUtil.showRedAlert(getResources().getString(R.string.error_datafail),
							msgUtil.TOP);
	    		}
			}
		}).start();
    }
    
	/*处理返回的数据*/
	public ArrayList<FriendItem> processJsonData(String result) {
		ArrayList<FriendItem> tempList =new  ArrayList<FriendItem>();
		try {
			// A null result, or one without the text "msg", skips parsing and returns the empty
			// list.
			if (result != null && result.indexOf("msg")!=-1) {
				JSONObject obj = new JSONObject(result);
				String msg = obj.optString("msg");
				// Any msg other than "Yes", including a missing one for which optString gives an
				// empty string, falls through to the empty list.
				if (!msg.equals("")&&msg.equals("Yes")) {
					// A missing friendsList or a missing field in an entry throws JSONException;
					// the catch then returns the entries parsed so far, e.g. 2 of 5 if the third
					// entry lacks "nick".
					JSONArray jsonArray = (JSONArray) obj.get("friendsList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject objStr = jsonArray.getJSONObject(i);
						FriendItem frItem = new FriendItem();
						frItem.setAid(objStr.getString("aid"));
						frItem.setNick(objStr.getString("nick"));
						frItem.setIsPass(objStr.getString("isPass"));

						tempList.add(frItem);
					}					
					return tempList;
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
    }
	
	/*添加好友*/
	public void addFriend(int position){
		// Copied to a final local so the anonymous Runnable can capture it.
		final int pos = position;
		new Thread(new Runnable() {
			@Override
			public void run() {
				LinkedHashMap<String,Object> params= new LinkedHashMap<String, Object>();
				// 从缓存读取
				cacheUtil = new TheCacheUtils(getApplicationContext());
				try {
					// Reads the aid that getView cached for this row position; if the read throws,
					// addAid is left out of the request.
					params.put("addAid",Long.parseLong(cacheUtil.readStr("addAid"+pos)));
					} catch (IOException e) {
					e.printStackTrace();
				}
				// "aid" is the signed-in account; "addAid" is the row's account.
				params.put("aid",Long.parseLong(shared.getAid()));
				
	    		SoapObject so=connUtil.executeWebService(constantUtil.getFILTERDATA_SERVICEURL(),
		 				constantUtil.getSERVICE_NS(), constantUtil.getFILTERDATA_ADDFRIENDSDATA(),
		 				null, params);
	    		if(so != null){
	    			Message msg = Message.obtain();
		            Bundle b = new Bundle();
		            b.putString("result", so.getProperty(0).toString());
		            b.putString("test", "add");
		            msg.setData(b);
		            myHandler.sendMessage(msg);
	    		}else{
	    			msgUtil.showRedAlert("好友添加失败！",
						msgUtil.TOP);
	    		}
			}
		}).start();
	}
	
	/*接受添加*/
	public void acceptAdd(int position){
		final int pos = position;
		new Thread(new Runnable() {
			@Override
			public void run() {
				LinkedHashMap<String,Object> params= new LinkedHashMap<String, Object>();
				// 从缓存读取
				cacheUtil = new TheCacheUtils(AddFriendActivity.this);
				try {
					params.put("addAid",Long.parseLong(cacheUtil.readStr("addAid"+pos)));
					} catch (IOException e) {
					e.printStackTrace();
					
				}
				params.put("aid",Long.parseLong(shared.getAid()));
				
	    		// Same parameters as addFriend, but sent to the accept operation.
	    		SoapObject so=connUtil.executeWebService(constantUtil.getFILTERDATA_SERVICEURL(),
		 				constantUtil.getSERVICE_NS(), constantUtil.getFILTERDATA_ACCEPTADDFRIENDDATA(),
		 				null, params);
	    		if(so != null){
	    			Message msg = Message.obtain();
		            Bundle b = new Bundle();
		            b.putString("result", so.getProperty(0).toString());
		            // Tagged "add" as well, so both add and accept results share the alert branch
		            // of handleMessage.
		            b.putString("test", "add");
		            msg.setData(b);
		            myHandler.sendMessage(msg);
	    		}else{
	    			msgUtil.showRedAlert("好友添加失败！",
						msgUtil.TOP);
	    		}
			}
		}).start();
	}
	
	/*发消息*/
	public void goChat(int position){
		final int pos = position;
		//发消息	
	 	Intent intent1 = new Intent();
		// Stay empty strings if the cache read throws, and are passed to ChatActivity as they are.
		String addAid="",addNick="";
		// 从缓存读取
		cacheUtil = new  TheCacheUtils(getApplicationContext());
		try {
			addAid  = cacheUtil.readStr("addAid"+pos);
			addNick  = cacheUtil.readStr("addNick"+pos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		intent1.putExtra(constantUtil.getKEY_AID(),addAid);
		intent1.putExtra(constantUtil.getKEY_NICK(),addNick);
		intent1.setClass(AddFriendActivity.this, ChatActivity.class);
		// Starts the chat directly on the main thread; no web service call is made here.
		startActivity(intent1);	
	
	}
	
/*		显示从服务器获取的数据		*/
    
    class MyHandler extends  Handler {
    	public MyHandler(){}
		public MyHandler(Looper l) {
			super(l);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result= bundle.getString("result");
			String test =bundle.getString("test");
			// Both senders always put "test", so it is never null for messages from this activity.
			if(test.equals("search")){
				ArrayList<FriendItem> frlist = processJsonData(result);
				// Replaced on every search, so rows from an earlier search are dropped.
				mylist  = new ArrayList<HashMap<String,Object>>();
			
				for(int k=0;k<frlist.size();k++){
					final FriendItem item=frlist.get(k);
					HashMap<String,Object>map = new HashMap<String,Object>();
					map.put("img", R.drawable.head_default);
					map.put("ItemTitle", item.getAid());
					map.put("ItemText", item.getNick());
					map.put("viewBtn", item.getIsPass());
					mylist.add(map);
				}
		   	    // mylist was just created, so only the size check can be true; with zero rows the
		   	    // "not found" text view becomes the list's empty view and no new adapter is set.
		   	    if(mylist == null || mylist.size() ==0){//如果没数据
		   	    	listText=(TextView)findViewById(R.id.list_text);  
		    	 	listText.setText("没有找到符合条件的用户！");  
		    	 	list.setEmptyView(listText);
		    	 	}else{
		    	 		// A new adapter per search; it reads the mylist field rather than a copy.
		    	 		MyAdapter adapter=new MyAdapter(AddFriendActivity.this);
			    	 	list.setAdapter(adapter);
		    	 	}
				
			}else if(test.equals("add")){
				// The raw service result text is shown as the alert message.
				msgUtil.showRedAlert(result, msgUtil.TOP);
			}
			
		}
	}
    
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {

			// Reads mylist at call time, so it follows whichever list the last search assigned.
			return mylist.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; getItemId does the same.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
						
			ViewHolder holder = null;
			// A new row inflates friend_item and stores its views in a ViewHolder tag; a recycled
			// row reuses that holder, so every field below must be reset on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.friend_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.userface);
				holder.ItemTitle = (TextView) convertView.findViewById(R.id.ItemTitle);
				holder.ItemText = (TextView) convertView.findViewById(R.id.ItemText);
				holder.viewBtn = (Button) convertView.findViewById(R.id.add_friends);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img.setBackgroundResource((Integer) mylist.get(position).get( "img"));
			holder.ItemTitle.setText( (String) mylist.get(position).get( "ItemTitle"));
			holder.ItemText.setText( (String) mylist.get(position).get( "ItemText"));
			
			
			/*根据服务器返回的isPass(是否通过确认)结果来决定button上面显示的信息*/
			if (((String) mylist.get(position).get( "viewBtn")).equals("0")){//接受——0
				holder.viewBtn.setText("接受");
			}else if(((String) mylist.get(position).get( "viewBtn")).equals("1")){//发消息——1（已添加）
				holder.viewBtn.setText("发消息");
			}else if(((String) mylist.get(position).get( "viewBtn")).equals("2")){//添加——2
				holder.viewBtn.setText("添加");
			}else if(((String) mylist.get(position).get( "viewBtn")).equals("3")){//等待——3
				holder.viewBtn.setText("添加");
			}else if(((String) mylist.get(position).get( "viewBtn")).equals("-1")){//（已拒绝）添加——-1
				holder.viewBtn.setText("添加");
			}
			/*根据服务器返回的isPass(是否通过确认)结果来决定button上面显示的信息*/
			
			//设置按钮事件
			holder.viewBtn.setTag(position);
			// Each bind stores this row's aid and nick under keys ending in the row position.
			// addFriend, acceptAdd and goChat read them back by that position, so a row's keys are
			// only current once it has been bound.
			cacheUtil = new  TheCacheUtils(getApplicationContext());
	     	try {
				cacheUtil.writeStr("addAid"+position,(String) mylist.get(position).get( "ItemTitle"));
				cacheUtil.writeStr("addNick"+position,(String) mylist.get(position).get( "ItemText"));
			} catch (IOException e) {
				e.printStackTrace();
			}
	     	
	     	// The listener is chosen by the button text, so isPass values 2, 3 and -1 all show
	     	// "添加" and all call addFriend.
	     	if(holder.viewBtn.getText().equals("添加")){
				holder.viewBtn.setOnClickListener(
						new View.OnClickListener(){
							public void onClick(View v){
								int tag = (Integer) v.getTag();
								addFriend(tag);
							}
				});
	     	}else if(holder.viewBtn.getText().equals("发消息")){
	     		holder.viewBtn.setOnClickListener(
						new View.OnClickListener(){
							public void onClick(View v){
								
								int tag = (Integer) v.getTag();
								goChat(tag);
							}
				});
	     	}else if(holder.viewBtn.getText().equals("接受")){
	     		holder.viewBtn.setOnClickListener(
						new View.OnClickListener(){
							public void onClick(View v){
								
								int tag = (Integer) v.getTag();
								 acceptAdd(tag);							 
							}
				});
	     	}
	     
			return convertView;
		}
	}
	
	/**
	 * Holds the four child views of friend_item so a recycled row skips the findViewById lookups.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView ItemTitle;
		public TextView ItemText;
		public Button viewBtn;
	}
	

}
