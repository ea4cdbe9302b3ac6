/*
 * Shows one event, received as a serialized EventObj in the starting intent, together with its
 * comments. onCreate binds the views and fills them from the event. It also attaches an adapter
 * over commentList and starts loading comments on a background thread. The thread calls the web
 * service, parses the JSON reply into CommentObj items and posts them to MyHandler. MyHandler
 * swaps them into commentList on the UI thread. Writing a comment opens EventCommentsActivity, and
 * a result of 1 triggers a reload.
 */
package com.syrevio.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrevio.android.po.CommentObj;
import com.syrevio.android.po.EventObj;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.adapter.CommentListAdapter;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.ImageLoaderUtils;
import com.syrevio.android.util.SysConstantUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 事件详情：事件内容、图片/声音/视频和评论列表，可以去写评论
 */
public class DetailActivity extends SherlockActivity {

	private SysConstantUtils constantUtil;
	private ConnectionUtils connUtil;
	private Handler myHandler;
	private EventObj eventObj;
	private LinearLayout llType;
	private TextView tvNick;
	private TextView tvType;
	private TextView tvTime;
	private TextView tvSite;
	private TextView tvContent;
	private ImageView ivMedia;
	private ListView lvComments;
	private ArrayList<CommentObj> commentList = new ArrayList<CommentObj>();
	private CommentListAdapter adapter;
	private int commentsRequestCode = 1; // 写评论的请求码，EventCommentsActivity成功时也返回1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);
		constantUtil = new SysConstantUtils();
		connUtil = new ConnectionUtils();
		// Made on the UI thread in onCreate, so its handleMessage runs on that thread and may
		// touch the adapter.
		myHandler = new MyHandler();
		// The intent must carry extras holding the EventObj under KEY_EVENTOBJ, or this line
		// throws.
		eventObj = (EventObj) getIntent().getExtras().getSerializable(constantUtil.getKEY_EVENTOBJ());

		findViewById();
		showEvent();
		// The adapter wraps the same commentList that MyHandler later refills, so it is set before
		// loadComments can post a result.
		adapter = new CommentListAdapter(this, commentList);
		lvComments.setAdapter(adapter);
		loadComments();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.detail_activity, menu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(getResources().getString(R.string.back_layout_color))));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.detail_comment: // 写评论
			// The event's id and type go along so the comment can be sent for this event.
			Intent intent = new Intent(this, EventCommentsActivity.class);
			intent.putExtra(constantUtil.getKEY_EID(), eventObj.getEid());
			intent.putExtra(constantUtil.getKEY_TYPE(), eventObj.getType());
			startActivityForResult(intent, commentsRequestCode);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 评论成功后重新加载评论
		if (requestCode == commentsRequestCode && resultCode == 1) {
			loadComments();
		}
	}

	private void findViewById() {
		llType = (LinearLayout) findViewById(R.id.detail_typeLayout);
		tvNick = (TextView) findViewById(R.id.detail_nick);
		tvType = (TextView) findViewById(R.id.detail_type);
		tvTime = (TextView) findViewById(R.id.detail_time);
		tvSite = (TextView) findViewById(R.id.detail_site);
		tvContent = (TextView) findViewById(R.id.detail_content);
		ivMedia = (ImageView) findViewById(R.id.detail_media);
		lvComments = (ListView) findViewById(R.id.detail_commentList);
	}

	/**
	 * 显示事件，媒体和列表适配器一样：图片打开ShowActivity，声音和视频交给播放器
	 */
	private void showEvent() {
		tvNick.setText(eventObj.getNick());
		tvType.setText(eventObj.getType());
		ImageLoaderUtils.changeColor(this, llType, eventObj.getType());
		tvTime.setText(eventObj.getTime());
		tvSite.setText("◈ " + eventObj.getSite());
		tvContent.setText(eventObj.getContent());

		// Made visible first, so each branch below only has to decide whether to hide it.
		ivMedia.setVisibility(View.VISIBLE);
		if (eventObj.getMediaIdentity().equals("image")) {
			if (eventObj.getImgPath().equals("")) {
				ivMedia.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().displayImage(ImageLoaderUtils.secondaryPath(eventObj.getImgPath()),
						ivMedia, ImageLoaderUtils.getDisplayImageOptions());
			}
		} else if (eventObj.getMediaIdentity().equals("voice")) {
			ivMedia.setImageResource(R.drawable.studio_mic);
		} else if (eventObj.getMediaIdentity().equals("video")) {
			ivMedia.setImageResource(R.drawable.video_mic);
		} else {
			ivMedia.setVisibility(View.GONE);
		}
		// Set for every media kind. A GONE view receives no clicks, so events without media never
		// reach the handler.
		ivMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (eventObj.getMediaIdentity().equals("image")) {
					Intent intent = new Intent();
					intent.putExtra(constantUtil.getKEY_IMGPATH(), eventObj.getImgPath());
					intent.setClass(DetailActivity.this, ShowActivity.class);
					startActivity(intent);
				} else {
					// Anything that is not an image opens in an outside player. An
					// ActivityNotFoundException, thrown when no app handles the URI and type, is
					// caught and printed.
					boolean video = eventObj.getMediaIdentity().equals("video");
					try {
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setDataAndType(Uri.parse(video ? eventObj.getVideoPath() : eventObj.getVoicePath()),
								video ? "video/mp4" : "audio/amr");
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 从服务器加载评论
	 */
	private void loadComments() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
				// A non-numeric eid makes parseLong throw here, on the background thread.
				params.put("eventId", Long.parseLong(eventObj.getEid()));
				params.put("type", eventObj.getType());
				SoapObject so = connUtil.executeWebService(constantUtil.getFILTERDATA_SERVICEURL(),
						constantUtil.getSERVICE_NS(), constantUtil.getFILTERDATA_COMMENTSDATA(), null, params);
				Message msg = new Message();
				// A null reply leaves obj null, and the handler keeps the shown comments. Any
				// reply that parses, even one with an error, gives a list.
				msg.obj = so == null ? null : parseComments(so.getProperty(0).toString());
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * {"msg":"Yes","commentsList":[{aid,nick,content,time}]}，没有评论或出错时返回空列表
	 */
	private ArrayList<CommentObj> parseComments(String result) {
		ArrayList<CommentObj> list = new ArrayList<CommentObj>();
		try {
			JSONObject obj = new JSONObject(result);
			// Any msg other than "Yes", such as {"msg":"No"}, yields an empty list. The handler
			// then clears the shown comments.
			if (obj.getString("msg").equals("Yes")) {
				JSONArray array = obj.getJSONArray("commentsList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					CommentObj comment = new CommentObj();
					comment.setAid(item.getString("aid"));
					comment.setNick(item.getString("nick"));
					comment.setContent(item.getString("content"));
					comment.setTime(item.getString("time"));
					list.add(comment);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// 连接失败时保留原来的评论
			if (msg.obj != null) {
				// Cleared and refilled in place rather than replaced, because the adapter holds
				// this very list.
				commentList.clear();
				commentList.addAll((ArrayList<CommentObj>) msg.obj);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
