/*
 * Shows the account's footprint events in a pull-to-refresh list, loaded page by page from a SOAP
 * web service whose first response property is a JSON array. Pulling down or pressing the reset
 * button reloads page 1 and replaces the adapter. Pulling up requests the next page and appends
 * it, rolling the page counter back when that page is empty or fails. A long press opens a context
 * menu that copies the row's id, type, location and site into public fields, which the locate and
 * delete actions then read. Locate returns the location string to the calling activity; delete
 * asks for confirmation first and removes the row only after a successful service call.
 */
package com.syrevio.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.syrevio.android.po.EventObj;
import com.syrevio.android.po.PaginationExchange;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.adapter.FootprintAdapter;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SysConstantUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Footprint extends Fragment {

	private Activity activity;
	private PullToRefreshListView mPullRefreshListView;
	private TextView tvWaiting; // 等待数据文本
	private Button btnReset; // 重置按钮
	// 页数指数
	private Integer currentPage = 1;
	private Integer pageSize = 10;

	/**
	 * Last page that loaded successfully; onPostExecute restores currentPage to it when a later
	 * page comes back empty or fails, so the next pull-up asks for the same page again.
	 */
	public int mindCurrentPage = 1;// 临时记录当前页

	// 数据存放
	private SysConstantUtils constantUtil;
	private SharedProject shared;
	private ConnectionUtils connUtil;
	private ArrayList<EventObj> eventList;
	// adapter显示的全部行
	private ArrayList<EventObj> shownList;
	private AppMsgUtils msgUtil;
	// 用于Footprint ContextMenu
	private FootprintAdapter adapter;
	/**
	 * Filled from the long-pressed row in onCreateContextMenu; latitude holds the event's location
	 * string exactly as the service returned it.
	 */
	public String latitude, currentEventId, currentAddress, currentEventType;
	/**
	 * Row index in the adapter, with header rows excluded; DeleteEvent removes this row on
	 * success, so it must still point at the same row when the delete completes.
	 */
	public int currentPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.footprint, container, false);
		constantUtil = new SysConstantUtils();
		connUtil = new ConnectionUtils();
		msgUtil = new AppMsgUtils(getActivity());
		shared = (SharedProject) getActivity().getApplication()
				.getApplicationContext();
		// findViewById
		findViewById(view);
		// Must follow findViewById, which assigns mPullRefreshListView; setListeners also needs
		// the views, and the first page load comes last so its result finds the views and
		// listeners in place.
		initPullRefresh();
		// 监听器
		setListeners();
		// 初始化数据
		new GetFootprintData().execute(currentPage, pageSize);

		return view;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Branches on the item text, so these labels must match the ones added in
		// onCreateContextMenu exactly.
		switch (item.toString()) {
		case "定位":
			Intent intentLocal = new Intent();
			// Returns result code 1 with the row's location under "result", then finishes the
			// activity so the caller receives it.
			intentLocal.putExtra("result", latitude);
			getActivity().setResult(1, intentLocal);
			getActivity().finish();
			break;
		case "删除":
			// Both buttons share deleteListener, which tells them apart by its which argument.
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.alert_systemPrompt)
					.setMessage(R.string.alert_deletePrompt)
					.setPositiveButton(R.string.alert_datermine, deleteListener)
					.setNegativeButton(R.string.alert_cancel, deleteListener)
					.show();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// 按下的行（位置除去列表的下拉头部）
		currentPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position
				- mPullRefreshListView.getRefreshableView().getHeaderViewsCount();
		// Positions from AdapterContextMenuInfo include the list's header views, so with one
		// header a press on the first data row gives 1 - 1 = 0.
		EventObj eo = shownList.get(currentPosition);
		currentEventId = eo.getEid();
		currentEventType = eo.getType();
		latitude = eo.getLatitude();
		currentAddress = eo.getSite();
		menu.add("定位");
		menu.add("删除");
	}

	private void setListeners() {
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// textView提示no data ，reset 清空
						tvWaiting.setVisibility(View.GONE);
						btnReset.setVisibility(View.GONE);
						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Going back to page 1 makes onPostExecute build a new adapter, which
						// replaces all rows instead of appending to them.
						currentPage = 1;
						new GetFootprintData().execute(currentPage, pageSize);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// textView提示no data ，reset 清空
						tvWaiting.setVisibility(View.GONE);
						btnReset.setVisibility(View.GONE);

						// Incremented before the request (page 1 while no list is shown yet); rolled
						// back in onPostExecute if the page is empty or fails.
						currentPage = adapter == null ? 1 : currentPage + 1;
						new GetFootprintData().execute(currentPage, pageSize);
					}
				});
		// The reset button is only made visible after page 1 fails, so this click retries the
		// first page.
		btnReset.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvWaiting.setText(getResources().getString(
						R.string.mything_londing));
				btnReset.setVisibility(View.GONE);
				currentPage = 1;
				new GetFootprintData().execute(currentPage, pageSize);
			}
		});
	}

	/**
	 * Turns the JSON array text into events. Null input gives an empty list, and a parse error
	 * returns only the rows read before it. optString yields an empty string for a missing key,
	 * and the media checks below rely on that.
	 */
	private ArrayList<EventObj> processJsonData(String result) {
		ArrayList<EventObj> tempList = new ArrayList<EventObj>();

		try {
			/* 将JSON数据转为Array */
			if (result != null) {
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);

					EventObj eo = new EventObj();
					eo.setEid(obj.optString(constantUtil.getKEY_EID()));
					eo.setNick(obj.optString(constantUtil.getKEY_NICK()));
					eo.setTime(obj.optString(constantUtil.getKEY_TIME()));
					eo.setType(obj.optString(constantUtil.getKEY_TYPE()));
					eo.setContent(obj.optString(constantUtil.getKEY_CONTENT()));
					eo.setSite(obj.optString(constantUtil.getKEY_SITE()));
					eo.setLatitude(obj.optString(constantUtil.getKEY_LATITUDE()));
					eo.setAging(obj.optString(constantUtil.getKEY_AGING()));
					eo.setAgingTime(obj.optString(constantUtil.getKEY_AGINGTIME()));
					eo.setProcess(obj.optString(constantUtil.getKEY_PROCESS()));
 
					String imgPath = obj.optString(constantUtil.getKEY_IMGPATH());

					String voicePath = obj.optString(constantUtil.getKEY_VOICEPATH());
					String videoPath = obj.optString(constantUtil.getKEY_VIDEOPATH());

					// Media identity is overwritten in the order image, voice, video, so the last
					// non-empty path wins: an event with both an image and a video path ends up as
					// "video". Server paths get the host prefix from getIP().
					if (!imgPath.equals("")) {
						eo.setMediaIdentity("image");
						eo.setImgPath(constantUtil.getIP() + imgPath);
						eo.setImgTime(obj.optString(constantUtil.getKEY_IMGTIME()));
						eo.setThumbPath(obj.optString(constantUtil.getKEY_THUMBPATH()));
					} else {
						eo.setMediaIdentity("image");
						eo.setImgPath("");
						eo.setThumbPath("");
					}

					if (!voicePath.equals("")) {
						eo.setMediaIdentity("voice");
						eo.setVoicePath(constantUtil.getIP() + voicePath);
						eo.setVoiceTime(obj.optString(constantUtil.getKEY_VOICETIME()));
					}

					if (!videoPath.equals("")) {
						eo.setMediaIdentity("video");
						eo.setVideoPath(constantUtil.getIP() + videoPath);
						eo.setVideoTime(obj.optString(constantUtil.getKEY_VIDEOTIME()));
					}

					tempList.add(eo);
				}
				return tempList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;

	}

	private void initPullRefresh() {
		// BOTH enables the pull-down gesture (reload) and the pull-up gesture (next page), which
		// setListeners handles.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 上拉文本
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		// 滚动
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// Register that the ListView has a Context Menu
		registerForContextMenu(actualListView);
		// 监听事件
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
				getActivity());

		mPullRefreshListView.setOnPullEventListener(soundListener);

	}

	private void findViewById(View view) {
		activity = getActivity();
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.mything_list);
		// The list stays hidden until the first load finishes; onPostExecute shows it whatever the
		// outcome.
		mPullRefreshListView.setVisibility(View.GONE);
		tvWaiting = (TextView) view.findViewById(R.id.mything_wating);
		btnReset = (Button) view.findViewById(R.id.mything_reset);
		btnReset.setVisibility(View.GONE);
	}

	// 定义删除的Listener
	DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// 取消是-2
			case DialogInterface.BUTTON_NEGATIVE:
				msgUtil.showGreenAlert(R.string.alert_cancelDeletePrompt, msgUtil.TOP);
				break;
			// 确定是-1
			case DialogInterface.BUTTON_POSITIVE:
				// Uses the id and type captured when the context menu was opened.
				new DeleteEvent().execute(currentEventId, currentEventType);
				break;
			}
		}
	};

	// 加载MyThing 数据
	private class GetFootprintData extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			PaginationExchange pagination = new PaginationExchange();

			// Only page and page size carry values; the other pagination fields are sent as
			// PaginationExchange.INTEGER_NULL.
			pagination.setPage(params[0]);
			pagination.setPageSize(params[1]);

			pagination.setMaxPage(PaginationExchange.INTEGER_NULL);
			pagination.setNextPage(PaginationExchange.INTEGER_NULL);
			pagination.setPrePage(PaginationExchange.INTEGER_NULL);
			pagination.setStartRow(PaginationExchange.INTEGER_NULL);

			Intent intent = getActivity().getIntent();
			Bundle bundle = intent.getExtras();
			// 未传入账号时使用当前登录账号
			String aid = bundle != null ? bundle.getString(constantUtil.getKEY_AID()) : null;
			if (aid == null) {
				aid = shared.getAid();
			}

			LinkedHashMap<String, Object> webserviceParams = new LinkedHashMap<String, Object>();
			// Long.parseLong throws NumberFormatException if the account id is not numeric.
			webserviceParams.put("accountId", Long.parseLong(aid));
			webserviceParams.put("paginationExchange", pagination);

			SoapObject so = connUtil.FutureTaskWebService(
					constantUtil.getFILTERDATA_SERVICEURL(),
					constantUtil.getSERVICE_NS(),
					constantUtil.getFILTERDATA_MYPOINTDATA(), null,
					webserviceParams);

			// The string "error" marks a failed call for onPostExecute; otherwise the first
			// response property is the JSON text.
			return so != null ? so.getProperty(0).toString() : "error";
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread. A page is accepted if it has rows, or if it is page 1 even
			// when empty, so a reload always clears the old rows. Example: after page 2 has
			// loaded, a pull-up requests page 3; an empty reply skips the adapter update, then
			// restores currentPage to 2 and shows the no-more-data alert.
			if (!result.equals("error")) {
				// 清除原控件
				tvWaiting.setVisibility(View.GONE);
				btnReset.setVisibility(View.GONE);
				// json转为列表
				eventList = processJsonData(result);
				// 判断data列表长度
				if (eventList.size() > 0 || currentPage == 1) {
					// 初始化adapter
					if (currentPage > 1) {
						if (eventList.size() > 0) {
							for (int i = 0; i < eventList.size(); i++) {
								adapter.addLast(eventList.get(i));
							}
							// 通知Adapter数据修改
							adapter.notifyDataSetChanged();
						}
					} else {
						// Page 1 builds a fresh adapter, and shownList keeps the same list for
						// context-menu lookups.
						adapter = new FootprintAdapter(activity,
								eventList);
						shownList = eventList;
						mPullRefreshListView.setAdapter(adapter);
					}
					// 记忆当前页
					mindCurrentPage = currentPage;
				}

				if (eventList.size() == 0 && currentPage > 1) {
					// 还原当前页数
					currentPage = mindCurrentPage;
					msgUtil.showGreenAlert(R.string.msg_notlastdata, msgUtil.TOP);
				} else if (eventList.size() == 0) {
					// An empty first page shows the placeholder text instead of rows.
					tvWaiting.setVisibility(View.VISIBLE);
					tvWaiting.setText("勤快点吧，动动你的小指头");
				}

			} else {
				// 如果是第一页，显示服务器错误
				if (currentPage == 1) {
					// A first-page failure shows the error text together with the reset button so
					// the user can retry.
					tvWaiting.setVisibility(View.VISIBLE);
					btnReset.setVisibility(View.VISIBLE);
					tvWaiting.setText(getResources().getString(
							R.string.error_datafail));
				} else {
					// A failure on a later page keeps the rows already shown and rolls the page
					// number back.
					currentPage = mindCurrentPage;
					msgUtil.showGreenAlert(R.string.error_datafail, msgUtil.TOP);
				}
			}
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();

			// Runs on every path, so the pull gesture always ends and the list becomes visible.
			mPullRefreshListView.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}

	}

	// activity删除动作
	private class DeleteEvent extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			LinkedHashMap<String, Object> webserviceParams = new LinkedHashMap<String, Object>();

			webserviceParams.put("eventId", params[0]);
			webserviceParams.put("type", params[1]);

			SoapObject so = connUtil.executeWebService(
					constantUtil.getFILTERDATA_SERVICEURL(),
					constantUtil.getSERVICE_NS(),
					constantUtil.getFILTERDATA_DELMYPOINTDATA(), null,
					webserviceParams);

			return so != null ? so.getProperty(0).toString() : "error";
		}

		@Override
		protected void onPostExecute(String result) {

			// Any reply other than "success", including "error", is treated as a failed delete.
			if (result.equals("success")) {
				// Removes the row chosen when the context menu opened, using currentPosition.
				adapter.deleteEvent(currentPosition);
				adapter.notifyDataSetChanged();
				msgUtil.showGreenAlert(R.string.msg_deletesuccess, msgUtil.TOP);
			} else {
				msgUtil.showRedAlert(R.string.msg_deleteerror, msgUtil.TOP);
			}

			super.onPostExecute(result);
		}

	}

}
