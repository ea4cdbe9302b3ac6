/*
 * Shows the signed-in account's verification messages and lets the user agree to or reject pending
 * requests. onCreate builds the helpers and calls getMessageData, which fetches the message JSON
 * from a SOAP web service on a background thread and posts the outcome to MyHandler. The handler
 * parses rows into mylist for MyAdapter, or shows an empty or error text. MyAdapter caches each
 * row's sender id under a position-based key, and the agree/disagree buttons send an answer
 * through answerRequest, which reads that key back. A "handle" message then reloads the whole
 * list, and the "test" bundle string picks the handler branch.
 */
package com.syrevio.android.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.syrevio.android.po.VerificationMessage;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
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

public class MyMessageActivity extends SherlockActivity
{
	private ListView list;
	private SysConstantUtils constantUtil;
	private ProgressDialog myDialog;
	private TextView tvmsglist;
	private TheCacheUtils cacheUtil;
	private ConnectionUtils connUtil;
	private SharedProject shared;
	private MyHandler myHandler;
	/**
	 * Row maps built by MyHandler on each load and read by MyAdapter by position. Each load
	 * replaces the list.
	 */
	ArrayList<HashMap<String, Object>> mylist=null;
	/**
	 * Rows read by the item click and delete listeners, keyed by the constantUtil key names.
	 */
	private ArrayList<LinkedHashMap<String, String>> eventList;
	private String longClickEid, longClickType;
	/**
	 * Set by the long-press listener and read by deleteListener once the dialog is answered.
	 */
	private int longClickPosition = 0;
	/**
	 * myHandler must exist before getMessageData runs, because the worker thread posts to it.
	 * Being created here, the handler is bound to the main thread's Looper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.msgslist);
		list = (ListView)findViewById(R.id.msglist);

		constantUtil = new SysConstantUtils();
		cacheUtil = new TheCacheUtils(this);
		connUtil = new ConnectionUtils();
		shared = (SharedProject) this.getApplication().getApplicationContext();
		myHandler = new MyHandler();
		getMessageData();
	}
	
	 /**
	  * The home (up) button closes the activity. Every item is still passed on to the superclass.
	  */
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			switch (item.getItemId()) 
			{
			case android.R.id.home:
				finish();
				break;
			
			}
			return super.onOptionsItemSelected(item);
		}
		/**
		 * Only sets up the action bar's up arrow and background colour, which is parsed from a
		 * string resource. No menu items are inflated, and returning true lets the menu show.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.back_layout_color))));

			return true;			
		}
		
	/**
	 * A tap opens ShowActivity only when the row's image path is non-empty. A long press records
	 * the row and asks for confirmation. Returning false means the long press is not reported as
	 * consumed.
	 */
	private void setListeners()
	{
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				HashMap<String, String> map = eventList.get(position);
				if(!map.get(constantUtil.getKEY_IMGPATH()).equals(""))
				{
					Intent intent = new Intent();
					intent.putExtra(constantUtil.getKEY_IMGPATH(), map.get(constantUtil.getKEY_IMGPATH()));
					intent.setClass(MyMessageActivity.this, ShowActivity.class);
					startActivity(intent);
				}
			}
			
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id)
			{
				longClickPosition = position;
				new AlertDialog.Builder(MyMessageActivity.this).setTitle("系统提示").setMessage("确定删除消息吗？")
				.setPositiveButton("删除", deleteListener).setNegativeButton("取消", deleteListener).show();
				return false;
			}
			
		});
	}

	private void getMessageData()
	{
		// The dialog is indeterminate and can't be cancelled. MyHandler dismisses it when the
		// worker's message arrives.
		myDialog = ProgressDialog.show(this, "系统提示", "正在加载，请稍后...",true, false);	
		new Thread(new Runnable()
		{			
			@Override
			public void run()
			{
				// getMessageList returns an empty string when the service returns nothing. That
				// case is sent as "error".
				String result = getMessageList();		
				if(result != "")
				{
					Message msg = Message.obtain();
					Bundle b = new Bundle();
					b.putString("result", result);
					b.putString("test", "msg");
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
				else
				{
					Message msg = Message.obtain();
					Bundle b = new Bundle();
					b.putString("test", "error");
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
				
			}
		}).start();	
	}

	/**
	 * With the no-argument constructor the handler runs on the Looper of the thread that creates
	 * it. The bundle key "test" selects the branch: "msg", "handle" or "error".
	 */
	class MyHandler extends Handler
	{
		public MyHandler()
		{

		}

		public MyHandler(Looper L)
		{
			super(L);
		}
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			String test = bundle.getString("test");
			// Every message dismisses the dialog, including "handle", whose reload then opens a
			// new one.
			myDialog.dismiss();
			if (test.equals("msg"))
			{
				ArrayList<VerificationMessage> msgslist = processJsonData(result);
				
				mylist = new ArrayList<HashMap<String, Object>>();
				if(null != msgslist)
				{
					if(msgslist.size() != 0)
					{
						for(int i = 0 ; i < msgslist.size(); i++)
						{
							VerificationMessage verMsg = msgslist.get(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Every row uses the same default head image, because the service data
							// carries no picture.
							map.put("img", R.drawable.head_default);
							map.put("sendid", verMsg.getSendid());
							map.put("ItemTitle", verMsg.getSendName());
							map.put("ItemText", verMsg.getMsg());
							map.put("ItemTime", verMsg.getDateStr());
							map.put("isPass", verMsg.getIsPass());			
							mylist.add(map);
						}
					}			
				}		
					
					// An unparseable reply or an empty messagesList both end here and show the
					// no-messages text.
					if(null !=mylist && mylist.size() != 0)
					{
						final MyAdapter adapter = new MyAdapter(MyMessageActivity.this);
						MyMessageActivity.this.list.setAdapter(adapter);
						
					}
					else
					{
						tvmsglist = (TextView)MyMessageActivity.this.findViewById(R.id.msglist_text);
						tvmsglist.setText("您暂时还没有任何消息！");
						list.setEmptyView(tvmsglist);
					}
				
			}
			else if(test.equals("handle"))
			{
				// After an agree/disagree answer the whole list is fetched again, so the answered
				// row gets its new status from the server.
				getMessageData();
			
			}
			else if(test.equals("error"))
			{
				tvmsglist = (TextView)MyMessageActivity.this.findViewById(R.id.msglist_text);
				tvmsglist.setText(MyMessageActivity.this.getResources().getString(R.string.error_datafail));
				list.setEmptyView(tvmsglist);
			}
		}
	}
	
	/**
	 * Reads mylist directly. getItem returns null and getItemId returns 0, so callers get row data
	 * only through mylist.
	 */
	private class MyAdapter extends BaseAdapter
	{
		 private LayoutInflater mInflater;
		 public MyAdapter(Context context)
		 {
			 this.mInflater = LayoutInflater.from(context);		 
		 }
		public int getCount()
		{
			return mylist.size();
		}

		
		public Object getItem(int arg0)
		{
			return null;
		}

		
		public long getItemId(int arg0)
		{
			return 0;
		}

		
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// The view-holder pattern: new rows inflate and look up their child views once, and
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.msg_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.userface);
				holder.ItemTitle = (TextView) convertView.findViewById(R.id.ItemTitle);
				holder.ItemText = (TextView) convertView.findViewById(R.id.ItemText);
				holder.ItemTime = (TextView) convertView.findViewById(R.id.ItemTime);
				holder.agreeBtn = (Button)convertView.findViewById(R.id.agree);
				holder.disagreeBtn = (Button)convertView.findViewById(R.id.disagree);
				holder.tvhandleMsg = (TextView)convertView.findViewById(R.id.handlemsg);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.img.setBackgroundResource((Integer) mylist.get(position).get("img"));
			// 在这里为holder的各个组件加上相关的数据即可
			holder.ItemTitle.setText((String) mylist.get(position).get("ItemTitle"));
			holder.ItemText.setText((String) mylist.get(position).get("ItemText"));
			holder.ItemTime.setText((String) mylist.get(position).get("ItemTime"));

			// remember the sender id per row so the agree/disagree request can look it up
			cacheUtil = new TheCacheUtils(getApplicationContext());
			try
			{
				// The key is built from the row position, so row 3 writes "acceptid3". answerRequest
				// reads the same key using the position stored in the button tag, so the two key
				// formats must stay identical.
				cacheUtil.writeStr("acceptid"+position, (String) mylist.get(position).get("sendid"));
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Picks the row state. If the content is one of the two reply texts, no buttons or
			// label are shown (0). isPass "1" shows the agreed label and "2" the rejected label.
			// Any other value, such as "0", shows both buttons (3).
			String content = mylist.get(position).get("ItemText").toString();
			String isPass = mylist.get(position).get("isPass").toString();
			int num = 0;
			if(content.equals("已同意添加你为好友！")||content.equals("已拒绝你的请求！"))
			{
				num = 0;
			}
			else if(isPass.equals("1"))
			{
				num = 1;
			}
			else if(isPass.equals("2"))
			{
				num = 2;
			}
			else
			{
				num = 3;
			}
			switch(num)
			{
			case 0:
				holder.agreeBtn.setVisibility(View.GONE);
				holder.disagreeBtn.setVisibility(View.GONE);
				holder.tvhandleMsg.setText("");
				break;
			case 1:
				holder.agreeBtn.setVisibility(View.GONE);
				holder.disagreeBtn.setVisibility(View.GONE);
				holder.tvhandleMsg.setText("已同意该申请");
				break;
			case 2:
				holder.agreeBtn.setVisibility(View.GONE);
				holder.disagreeBtn.setVisibility(View.GONE);
				holder.tvhandleMsg.setText("已拒绝该申请");
				break;
			case 3:
				// a recycled row may have had its buttons hidden and its status set
				holder.agreeBtn.setVisibility(View.VISIBLE);
				holder.disagreeBtn.setVisibility(View.VISIBLE);
				holder.tvhandleMsg.setText("");
				// The tag carries the row position so the click can rebuild the
				// "acceptid"+position cache key. Agree sends 1L and disagree sends 2L.
				holder.agreeBtn.setTag(position);
				holder.agreeBtn.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						int tag = (Integer)v.getTag();
						answerRequestInBackground(tag, 1L);
					}
				});
				holder.disagreeBtn.setTag(position);
				holder.disagreeBtn.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						int tag = (Integer)v.getTag();
						answerRequestInBackground(tag, 2L);
					}
				});
				break;
			}
			
			return convertView;
		}
		
		
	}
	
    public final class ViewHolder
    {
    	public ImageView img;
    	public TextView ItemTitle;
    	public TextView ItemText;
    	public TextView ItemTime;
    	public Button agreeBtn;
		public Button disagreeBtn;
		public TextView tvhandleMsg;
    }
    
	/**
	 * Sends the account id, which is parsed as a long from shared.getAid() and throws if it isn't
	 * numeric. Returns the first property of the SOAP reply as text, or "" when the call returns
	 * null.
	 */
	private String getMessageList()
	{
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("accountId", Long.parseLong(shared.getAid()));
		SoapObject so = connUtil.executeWebService(constantUtil.getFILTERDATA_SERVICEURL(), constantUtil.getSERVICE_NS(),
				constantUtil.getFILTERDATA_MYMESSAGEDATA(), null, params);
		return so!=null ? so.getProperty(0).toString() : "";
	}
	/**
	 * Expects {"msg":"Yes","messagesList":[{sendid, sendNick, sendtime, content, isPass}, ...]}.
	 * Returns an empty list when result is null, lacks "msg", or msg isn't "Yes". A JSONException
	 * partway through the array keeps the rows parsed before it.
	 */
	public ArrayList<VerificationMessage> processJsonData(String result)
	{
		VerificationMessage frItem;
		ArrayList<VerificationMessage> tempList = new ArrayList<VerificationMessage>();
		try
		{
			if (result == null || result.indexOf("msg")==-1) return tempList; // 反回空表
			
			JSONObject obj = new JSONObject(result);
			String msg = obj.optString("msg");			
			if(!msg.equals(""))
			{
				if(msg.equals("Yes"))
				{
					JSONArray jsonArray = (JSONArray) obj.get("messagesList");
					for(int i=0; i<jsonArray.length(); i++)
					{
						JSONObject objStr = jsonArray.getJSONObject(i);
						frItem = new VerificationMessage();

						frItem.setSendid(objStr.getString("sendid"));
						frItem.setSendName(objStr.getString("sendNick"));
						frItem.setDateStr(objStr.getString("sendtime"));
						frItem.setMsg(objStr.getString("content"));
						frItem.setIsPass(objStr.getString("isPass"));
						tempList.add(frItem);	
					}
				}
			}		
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return tempList;
	}
	
	
	/**
	 * A message is posted only for a non-empty reply. A failed call posts nothing, so the list
	 * stays unchanged.
	 */
	public void answerRequestInBackground(final int position,final Long isAgree)
	{
		new Thread(new Runnable()
		{
			public void run() 
			{				
				String result = answerRequest(position,isAgree);
				if (result != "")
				{
					Message msg = Message.obtain();
					Bundle b = new Bundle();
					b.putString("result", result);
					b.putString("test", "handle");
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
			}
		}).start();	
	}
	/**
	 * acceptid is the cached sender id of the row and sendid is the current account. isAgree is 1
	 * for agree or 2 for reject. If reading the cache throws IOException, the request is still
	 * sent without acceptid. LinkedHashMap keeps the parameters in the order added.
	 */
	public String answerRequest(int position,Long isAgree)
	{
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		cacheUtil = new TheCacheUtils(getApplicationContext());
		try
		{
			params.put("acceptid", Long.parseLong(cacheUtil.readStr("acceptid"+position)));
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		params.put("sendid", Long.parseLong(shared.getAid()));
		params.put("isAgree", isAgree);
		SoapObject so = connUtil.executeWebService(constantUtil.getFILTERDATA_SERVICEURL(), constantUtil.getSERVICE_NS(),
				constantUtil.getFILTERDATA_HANDLEMESSAGEDATA(), null, params);
		return so!=null ? so.getProperty(0).toString() : "";
	}
	/**
	 * Positive copies the long-pressed row's eid and type from eventList into fields. Negative and
	 * any other button do nothing.
	 */
	DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					HashMap<String, String> map = eventList.get(longClickPosition);
					longClickEid = map.get(constantUtil.getKEY_EID());
					longClickType = map.get(constantUtil.getKEY_TYPE());				
					
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				default:
					break;
			}

		}

	};
}
