/*
 * Shows the signed-in account's friends in an expandable list split into four groups, and lets the
 * user chat with a friend, view a friend's profile or delete a friend. Loading and deleting each
 * run a SOAP call on a new worker thread. The thread posts a Message to MyHandler, whose Bundle
 * key "test" is "get", "delete" or "error", so list and dialog changes happen on the main thread.
 * The lists in mData are shared by the adapter, the click listeners and the delete call.
 * currentGroupPos and currentChildPos are set by a long press and read later by the action dialog
 * and deleteFriend.
 */
package com.syrevio.android.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.syrevio.android.po.FriendItem;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.adapter.MyFriendsAdapter;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SysConstantUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class MyFriendsActivity extends SherlockActivity {
	//界面组件对象
	private ExpandableListView mListView = null;
	private MyFriendsAdapter mAdapter = null;
	//数据列表
	private List<List<FriendItem>> mData = new ArrayList<List<FriendItem>>();
	/**
	 * Order matters: the dialog's `which` index 0 opens the profile and index 1 asks to confirm a
	 * delete.
	 */
	final String[] child_operations = new String[] { "查看资料", "删除好友" }; 
	//全局变量对象
	private SysConstantUtils constantUtil;									//常数工具类
	/**
	 * Built without a Looper in onCreate, so it is bound to the main thread and worker threads can
	 * post UI updates to it.
	 */
	private MyHandler myHandler;  											//句柄对象
	private ConnectionUtils connUtil;											//连接服务器类
	private SharedProject shared;											//全局项目类
	private AppMsgUtils msgUtil;											//提示信息类
	//全局变量
	private ProgressDialog myDialog;	//调用系统的ProgressDialog对象
	
	
	/**
	 * 初始创建Activity
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.myfriends);
        
      //初始化各类对象
        constantUtil = new SysConstantUtils();
        connUtil = new ConnectionUtils();
        shared = ((SharedProject)getApplication());
        myHandler = new MyHandler();
        msgUtil =new AppMsgUtils(MyFriendsActivity.this);
        
        //软键盘隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        //加载好友列表
        getFriendsData();
        
        // This code-built list replaces the layout set just above as the content view.
        mListView = new ExpandableListView(this);        
        mListView.setLayoutParams(new ViewGroup.LayoutParams(                  
                   ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));        
        setContentView(mListView);
        
        mListView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_floder));
        
        // mData is still empty here because loading runs on another thread; the handler builds a
        // new adapter once the data arrives.
        mAdapter = new MyFriendsAdapter(this,mData); 
        mListView.setAdapter(mAdapter);
        mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setListeners();
    }
	
	/**
	 * 创建更多操作按钮菜单
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.add_friends, menu);
        //设置添加好友按钮左侧箭头，使之返回上一Activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //设置Actionbar背景颜色
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.back_layout_color))));
        return true;
    }
	
    /**
     * 设置选项单列表监听事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The home case has no return, so after finish() control continues into default and
    	// returns the superclass result.
    	switch (item.getItemId()) {
    	//设置“添加好友”按钮点击后转向的页面
		case R.id.add_friends_btn:
			Intent intent=new Intent(MyFriendsActivity.this,SearchFriendActivity.class);
			startActivity(intent); 
			return true;
			//左侧箭头执行按钮，返回上Activity
		case android.R.id.home:
			finish();
		default:
			return super.onOptionsItemSelected(item);
		}
    }
    
    /**
     * 查询好友列表
     */
    private void getFriendsData(){
  	  //弹出"正在加载"对话框，后台加载数据
	  myDialog = ProgressDialog.show(MyFriendsActivity.this, "系统提示", "正在加载，请稍后...", true, false);  	  
	  
	  //数据加载方法
	  new Thread(new Runnable(){
		          // Runs off the main thread. An empty string from getFriendsList means no server
		          // response, and it is posted as "error", which the handler turns into a reload
		          // prompt.
		          public void run(){
		        	  String result = getFriendsList();
		        	  if(!"".equals(result)){
		        		  //创建一个消息对象，并将信息保存到消息对象中，发送给Handler
				    	  Message msg =new Message();
				    	  Bundle data =new Bundle();
				    	  data.putString("result", result);
				    	  // "get" makes the handler parse result and rebuild the groups.
				    	  data.putString("test", "get");
				    	  msg.setData(data);
				    	  //发送消息到Handler
				    	  myHandler.sendMessage(msg);
		        	  }else{
		        		//创建一个消息对象，并将信息保存到消息对象中，发送给Handler
			        	  Message msg =new Message();
			        	  Bundle data =new Bundle();
			        	  data.putString("test", "error");
			        	  msg.setData(data);
			        	  //发送消息到Handler
			        	  myHandler.sendMessage(msg);
		        	  }			    	  
		          }
  	  }).start();
    }
  
    /**
     * 获取好友列表的方法
     */
    private String getFriendsList(){
    	//定义获取好友列表返回值数据
    	String result = "";
    	SoapObject so;
    	LinkedHashMap<String, Object> params = new LinkedHashMap<String,Object>();
    	// LinkedHashMap keeps parameters in insertion order for the SOAP call; parseLong throws
    	// NumberFormatException if the stored aid is not numeric.
    	params.put("accountId", Long.parseLong(shared.getAid()));    	
		so = connUtil.executeWebService(constantUtil.getFILTERDATA_SERVICEURL(), constantUtil.getSERVICE_NS(), constantUtil.getFILTERDATA_MYFRIENDSDATA(), null, params);
		if(so != null){
			// The first response property holds the JSON text that processJsonData later parses.
			result = so.getProperty(0).toString();
	      }else{
	    	  //弹出连接异常信息"未连接到服务器，请重新连接服务器！"
		      msgUtil.showRedAlert("未连接到服务器，请重新连接服务器！",msgUtil.TOP);
	      }   
    	// Stays "" when the service returned nothing, which callers treat as failure.
    	return result;    		
    }
	

    /**
     * 设置组件各事件监听器
     */
    private void setListeners(){
    	// Returning true consumes the click, so an empty group shows a notice and does not expand;
    	// false keeps the default expand and collapse.
    	mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {   
            @Override  
            public boolean onGroupClick(ExpandableListView parent, View v,  
            		int groupPosition, long id) {  
            	if(mData.get(groupPosition).size()==0){
            		//弹出提示信息"该分组下暂无好友！"
      			  msgUtil.showRedAlert("该分组下暂无好友！",msgUtil.TOP);
            		return true;
            	}else{
            		return false;
            	} 
            }
        });
    	
    	// ExpandableListView 选项监听事件并跳转到聊天Activity
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {  
   
         @Override  
         public boolean onChildClick(ExpandableListView parent, View v,  
                 int groupPosition, int childPosition, long id) {  
        	 // The friend's aid and nick are passed to ChatActivity under the shared key
        	 // constants; returning true marks the click handled.
        	 FriendItem item = mAdapter.getChild(groupPosition, childPosition);
        	 Intent intent=new Intent();
             //获取好友AID，并放入Intent内
             intent.putExtra(constantUtil.getKEY_AID(), item.getAid());
             //获取好友昵称，并放入Intent内
             intent.putExtra(constantUtil.getKEY_NICK(), item.getNick());
             //跳转到ChatActivity
             intent.setClass(MyFriendsActivity.this, ChatActivity.class);
             startActivity(intent); 
         return true;  
         }  
   
        });
        
        // Returning true consumes the long press, so it does not also fire a click.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				  longClickListItem(view);
				  return true; 
			}
        });
        
        //监听只展开一个Group事件
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			// Collapses every other group so at most one is open; with four groups, expanding
			// group 2 collapses groups 0, 1 and 3.
			@Override
			public void onGroupExpand(int groupPosition) {
				int count=mListView.getExpandableListAdapter().getGroupCount();
				for(int i=0;i<count;i++){
					if(groupPosition!=i){
						mListView.collapseGroup(i);
					}
				}
			}
        });
    }
    
    
    //定义长按选择删除好友的变量
    public int currentGroupPos;
    /**
     * Written on each long press and read by the action dialog and by deleteFriend.
     */
    public int currentChildPos;

    /**
     * 长按ListView弹出操作选择对话框方法
     * @param v 被长按的列表项View
     */
    private void longClickListItem(View v){
    	//获取父Group的位置和子Child的位置
        currentGroupPos = (Integer) v.getTag(R.id.group_name);
        // Positions come from tags the row view carries; a child position of -1 shows no dialog.
        currentChildPos = (Integer) v.getTag(R.id.item_aid);
        
        if(currentChildPos!=-1){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle("选择要进行的操作");
            
            // Option 0 starts PersonMessageActivity with the friend's aid in a Bundle. Option 1
            // opens a confirmation whose two buttons both use deleteListener, where only the
            // positive button acts.
            builder.setItems(child_operations, new DialogInterface.OnClickListener() {
      		  @Override
      		  public void onClick(DialogInterface dialog, int which) {
      			  if(which==0){
      				  String friendAid = mData.get(currentGroupPos).get(currentChildPos).getAid().toString();
      				
      				  Intent intent = new Intent();   
      				  intent.setClass(MyFriendsActivity.this, PersonMessageActivity.class);
	                   // 设置参数
	                     Bundle data = new Bundle();
	                     data.putString(constantUtil.getKEY_AID(), friendAid); 
	                     intent.putExtras(data);
	                     //通过intent的putExtras(data)携带参数;
	                     startActivity(intent);  
      			  }else if(which==1){
      			     new AlertDialog.Builder(MyFriendsActivity.this).setTitle("系统提示").setMessage("确定删除该好友吗？")   	
      				.setPositiveButton("删除", deleteListener)
      				.setNegativeButton("取消", deleteListener).show(); 
      			  }
      		  } 
      	  });
            
            builder.show();
        }
        
    }   
    
    /**
     * Only the positive button reloads; for the negative button the switch matches no case and
     * nothing happens.
     */
    DialogInterface.OnClickListener refreshListener =new DialogInterface.OnClickListener(){
  	  public void onClick(DialogInterface dialog, int which){   		 
      	  switch(which){
      	   case DialogInterface.BUTTON_POSITIVE: 
      		   getFriendsData();
      	       break;
      	  }   	  
        }   	    		  
    };
    
    DialogInterface.OnClickListener deleteListener =new DialogInterface.OnClickListener(){
    	  public void onClick(DialogInterface dialog, int which){   		 
        	  switch(which){
        	   case DialogInterface.BUTTON_POSITIVE:
        		   // the row asked about, whatever is long-pressed while the request runs
        		   final int group = currentGroupPos, child = currentChildPos;
        		   // Only a non-empty result posts "delete". The positions go into the Bundle as
        		   // strings, which the handler parses back to ints.
        		   new Thread(new Runnable(){
                       public void run(){
           		      String result = deleteFriend();  
           		      if(!"".equals(result)){
                              //创建一个消息对象，并将信息保存到消息对象中，发送给Handler
                              Message msg =new Message();
                              Bundle data =new Bundle();
                              data.putString("result", result);
                              data.putString("test", "delete");
                              data.putString("curGroup", String.valueOf(group));
                              data.putString("curChild", String.valueOf(child));
                              msg.setData(data);
                              //发送消息到Handler
                              myHandler.sendMessage(msg);
           		      }
                    }}).start();
        	       break;
        	  }   	  
          }   	    		  
      };
    
    /**
     * Sends accountId and friendAid, both as longs, to the delete method. friendAid is read from
     * mData at the current long-press positions at the moment this runs.
     */
    private String deleteFriend(){
    	//定义删除好友返回值数据
    	String result = "";
    	SoapObject so;
    	LinkedHashMap<String, Object> params = new LinkedHashMap<String,Object>();
    	params.put("accountId", Long.parseLong(shared.getAid()));
    	params.put("friendAid", Long.parseLong(mData.get(currentGroupPos).get(currentChildPos).getAid().toString()));
		so = connUtil.executeWebService(constantUtil.getFILTERDATA_SERVICEURL(), constantUtil.getSERVICE_NS(), constantUtil.getFILTERDATA_DELETEFRIENDSDATA(), null, params);
		if(so != null){
			// Any response counts as success to the caller; the content of the returned string is
			// not checked.
			result = so.getProperty(0).toString();
	      }else{
	    	  //弹出删除好友失败的提示信息
		      msgUtil.showRedAlert(getResources().getString(R.string.msg_delfrienderror),msgUtil.TOP);
	      }   
    	return result;    
    }
    
    /**
     * 解析json数据提取出好友资料的List列表
     * @param result    Json数据表
     * @return 好友列表
     */
    public ArrayList<FriendItem> processJsonData(String result){
    	// Returns an empty list when result is null, msg is absent or not "Yes", or the JSON fails
    	// to parse. A JSONException on a later entry returns the friends added before it. For
    	// example, {"msg":"Yes","friends":[{"aid":"7","gid":"2","nick":"a"}]} yields one item with
    	// gid "2".
    	ArrayList<FriendItem> tempList = new ArrayList<FriendItem>();
    	
    	try {
			//1.将返回的结果解析为JSONObject对象
			if(result!=null){
			JSONObject obj=new JSONObject(result);
			//2.从JSONObject对象获取数据
				String msg=obj.optString("msg");				
				if(!msg.equals("")){
				    if(msg.equals("Yes")){
				    	JSONArray jsonArray=(JSONArray) obj.get("friends");
				    	//循环取出所有对象的属性
				    	for(int i=0;i<jsonArray.length();i++){
				    		JSONObject objStr = jsonArray.getJSONObject(i);
				    		//创建数据对象，存入数据，并加入到List列表中
				    		FriendItem frItem = new FriendItem();
				    		frItem.setAid(objStr.getString("aid"));  //用于点击后跳转到聊天页面需要加载AID
				    		frItem.setGid(objStr.getString("gid"));
				    		frItem.setNick(objStr.getString("nick"));
				    		// Every friend gets the same default head image; no image data is read
				    		// from the JSON.
				    		frItem.setImageId(R.drawable.head_default);
				    		
				    		tempList.add(frItem);
				    	}	    	
			         }
				    return tempList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return tempList;    	
    }
    
    /**
     * 定义界面UI更改Handler事件类
     *
     */
    class MyHandler extends Handler{
  	  /**
  	   * Without a Looper argument the handler attaches to the looper of the thread that creates
  	   * it.
  	   */
  	  public MyHandler(){		  
  	  }
  	  
  	  public MyHandler(Looper looper){
  		  super(looper);
  	  }
	  
  	  @Override
  	  public void handleMessage(Message msg){
  		  super.handleMessage(msg);
  		  Bundle bundle = msg.getData();  		  
  		  String test = bundle.getString("test");
  		  
  		// Runs for every message type, so the loading dialog is closed whether the result is data,
  		// a delete or an error.
  		myDialog.dismiss();   		  
  		  if(test.equals("get")){
  			  String result = bundle.getString("result");
  			  ArrayList<FriendItem> list = processJsonData(result);
  			  //将List列表中的List子列表按gid分离
  			  for(int i=0;i<4;i++){
  				  List<FriendItem> frlist = new ArrayList<FriendItem>();
  				  for(int k=0;k<list.size();k++){
  					  if(Integer.parseInt(list.get(k).getGid())==i+1){
  						  FriendItem item = list.get(k);
  						  frlist.add(item);
  					  }
  				   }
  				  mData.add(frlist);
  			   }
  			  
  			
  			// A new adapter is built over the refilled mData and set on the list so the new groups
  			// are shown.
  			mAdapter = new MyFriendsAdapter(MyFriendsActivity.this,mData); 
  			  mListView.setAdapter(mAdapter);
  	 	    mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
  		  }else if(test.equals("delete")){
  			  String curGroup = bundle.getString("curGroup");
  			  String curChild = bundle.getString("curChild");
  			  // Uses the positions carried in the message, not the current fields, so the row that
  			  // was asked about is removed; the group is then collapsed.
  			  mAdapter.deleteChild(Integer.parseInt(curGroup), Integer.parseInt(curChild));
  			  mAdapter.notifyDataSetChanged();
  			  mListView.collapseGroup(Integer.parseInt(curGroup));
  		  }else{
  			  // Any message other than "get" or "delete" lands here and asks whether to reload;
  			  // confirming calls getFriendsData again.
  			  new AlertDialog.Builder(MyFriendsActivity.this).setTitle("系统提示").setMessage("确定要重新加载吗？")   	
  				.setPositiveButton("重新加载", refreshListener)
  				.setNegativeButton("取消", refreshListener).show(); 
  		  }
  		
        }
   }
}
