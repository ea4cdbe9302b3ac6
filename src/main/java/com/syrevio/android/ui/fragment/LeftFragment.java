/*
 * Builds the side menu: it shows the logged-in account's nickname and head portrait, and opens a
 * screen for each menu entry. The head portrait is fetched from a SOAP web service when the view
 * is created, and again each time a started activity returns. Returned results are handled by
 * result code alone. Code 1 carries a "latitude,longitude" string that moves the map in
 * mapFragment. Code 2 with "ok" reloads the nickname from the shared application state.
 */
package com.syrevio.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.AboutActivity;
import com.syrevio.android.ui.activity.DraftBoxActivity;
import com.syrevio.android.ui.activity.MyFriendsActivity;
import com.syrevio.android.ui.activity.MyMessageActivity;
import com.syrevio.android.ui.activity.MyThingActivity;
import com.syrevio.android.ui.activity.OfflineMapActivity;
import com.syrevio.android.ui.activity.PersonMessageActivity;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.ImageLoaderUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.TheCacheUtils;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LeftFragment extends Fragment {
	// 读条
	private ProgressDialog myDialog;
	private Handler myHandler;
	/**
	 * Must be set by the host before any result with code 1 arrives, because onActivityResult
	 * moves this fragment's map.
	 */
	public ViewPageFragment mapFragment;
	// view
	private TextView tvFootPrint, tvNick, tvFriends, tvMessages, tvDraftBox,
			tvAbout, tvOfflineMap;
	private RelativeLayout rlUserInfo;
	// data
	private SharedProject shared;
	private SysConstantUtils constantUtil;
	private ConnectionUtils connUtil;
	// 头像ImageView
	private ImageView ivHead;
	private TheCacheUtils cache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View leftView = inflater.inflate(R.layout.left, null);
		constantUtil = new SysConstantUtils();
		connUtil = new ConnectionUtils();
		// The no-argument Handler constructor binds to the looper of the thread that creates it,
		// which here is the UI thread running onCreateView.
		myHandler = new MyHandler();
		shared = (SharedProject) getActivity().getApplication()
				.getApplicationContext();
		// 查找控件
		findViewById(leftView);
		// Headportrait Data
		GetHeadPortraitData();
		// 监听事件
		setListener();

		return leftView;
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			myDialog.dismiss();
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			String myContent = msg.getData().getString("message");
		}

	}

	/**
	 * Makes the web service call on the calling thread and uses its reply directly. Only the first
	 * object of the returned JSON array is read; an empty array makes getJSONObject(0) throw,
	 * which is caught and leaves the current image in place. A missing path gives an empty string,
	 * so the URL is then just the host prefix.
	 */
	private void GetHeadPortraitData() {
		String aid = shared.getAid();

		LinkedHashMap<String, Object> webserviceParams = new LinkedHashMap<String, Object>();
		// parseLong throws if the stored account id is not numeric.
		webserviceParams.put("accountId", Long.parseLong(aid));

		SoapObject so = connUtil.FutureTaskWebService(
				constantUtil.getFILTERDATA_SERVICEURL(),
				constantUtil.getSERVICE_NS(),
				constantUtil.getFILTERDATA_HEADPORTRAIT(), null,
				webserviceParams);

		if (so != null) {
			try {
				JSONArray jsonArray = new JSONArray(so.getProperty(0)
						.toString());
				JSONObject obj = jsonArray.getJSONObject(0);
				String headportraitPath = obj
						.optString("headportraitPath");

				ImageLoader.getInstance().displayImage(
						constantUtil.getIP() + headportraitPath, ivHead,
						ImageLoaderUtils.getDisplayImageOptions());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void findViewById(View leftView) {
		tvFootPrint = (TextView) leftView.findViewById(R.id.my_footprint_textview);
		tvNick = (TextView) leftView.findViewById(R.id.grade_textview);
		tvMessages = (TextView) leftView.findViewById(R.id.my_answer_textview);
		tvFriends = (TextView) leftView.findViewById(R.id.my_collection_textview);
		rlUserInfo = (RelativeLayout) leftView.findViewById(R.id.left_userInfo);
		// The nickname is read once here; onActivityResult refreshes it on result code 2.
		tvNick.setText(shared.getNick());
		ivHead = (ImageView) leftView.findViewById(R.id.head_view);

		tvDraftBox = (TextView) leftView.findViewById(R.id.my_draft_box_textview);
		tvAbout = (TextView) leftView.findViewById(R.id.left_about);
		tvOfflineMap = (TextView) leftView.findViewById(R.id.left_offlineMap);
		// The offline map entry starts hidden, though its click listener is still set below.
		tvOfflineMap.setVisibility(View.GONE);
	}

	private void setListener() {
		rlUserInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PersonMessageActivity.class);
				Bundle bundle = new Bundle();
				// Passes the current account's id and nickname to the profile screen.
				bundle.putString(constantUtil.getKEY_AID(), shared.getAid());
				bundle.putString(constantUtil.getKEY_NICK(), shared.getNick());
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		// 点击跳转到 MyThingActivity
		tvFootPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goActivityForResult(MyThingActivity.class);

			}
		});
		// 点击跳转到 MyMessageActivity
		tvMessages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goActivity(MyMessageActivity.class);
			}
		});
		// 点击跳转到 MyFriendsActivity
		tvFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goActivity(MyFriendsActivity.class);

			}
		});
		// 点击跳转到 DraftBoxActivity
		tvDraftBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goActivity(DraftBoxActivity.class);

			}
		});
		// 点击跳转到 AboutActivity
		tvAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goActivity(AboutActivity.class);

			}
		});
		// 点击跳转到 OfflineMapActivity
		tvOfflineMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goActivity(OfflineMapActivity.class);

			}
		});

	}

	private void goActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

	private void goActivityForResult(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		// This uses request code 3 and the profile screen uses 0; onActivityResult ignores request
		// codes and acts on the result code only.
		startActivityForResult(intent, 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the head portrait on every return, whatever the result, so a portrait changed
		// elsewhere shows up.
		GetHeadPortraitData();
		switch (resultCode) {
		// 根据返回码处理结果
		case 1:
			if (data != null) {
				String result = data.getStringExtra("result");

				// Expects "latitude,longitude": for example, "30.5,114.3" splits into 30.5 and
				// 114.3.
				String[] results = result.split(",");
				// 地图转向选中点
				double latitude = Double.parseDouble(results[0]);
				double longitude = Double.parseDouble(results[1]);

				mapFragment.mapSearchFlag = mapFragment.MOVESEARCH;
				mapFragment.moveMap(latitude, longitude);
			}
			break;
		case 2:
			if (data != null) {
				String result = data.getStringExtra("result");
				// Only the reply "ok" reloads the nickname from the shared state.
				if (result.equals("ok")) {
					tvNick.setText(shared.getNick());
				}

			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
