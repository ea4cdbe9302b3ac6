/*
 * Loads the signed-in account's own posted events from a SOAP web service, a page at a time, into
 * a pull-to-refresh list. onCreate wires the views and requests page 1. Pulling down reloads page
 * 1, pulling up asks for the next page, and the reset button retries page 1 after a failed first
 * load. GetMyThingData.onPostExecute either builds a new adapter for page 1 or appends rows to the
 * existing one, and rolls currentPage back to mindCurrentPage when a later page is empty or fails.
 * A long press opens a menu whose delete item runs DeleteEvent after a confirmation dialog, while
 * locate returns latitude to the caller; the public fields those actions read are not assigned in
 * this class.
 */
package com.syrevio.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.syrevio.android.po.EventObj;
import com.syrevio.android.po.PaginationExchange;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.adapter.MyThingListAdapter;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SysConstantUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 我的贴贴列表
 *
 */
public class MyThingActivity extends SherlockActivity {


	private SharedProject shared;
	private SysConstantUtils constantUtil;
	private ConnectionUtils connUtil;
	private AppMsgUtils msgUtil;
	private Activity myThingActivity;

	private PullToRefreshListView mPullRefreshListView;
	private TextView tvWaiting;
	/**
	 * currentPage is the page most recently requested, which is not always the last one that
	 * loaded; pageSize fixes each request at 10 rows.
	 */
	private Integer currentPage = 1, pageSize = 10;
	private Button btnReset;
	private MyThingListAdapter adapter;
	private ArrayList<EventObj> eventList;

	/**
	 * These values are read by the context-menu actions (delete and locate) and are not assigned
	 * here, so whatever code uses this activity must set them before those actions run.
	 */
	public String currentEventId;
	public String currentEventType;
	public String latitude;
	public String currentAddress;
	public int currentPosition;

	/**
	 * Last page that loaded successfully; currentPage is restored to it when a later page comes
	 * back empty or fails.
	 */
	public int mindCurrentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mything_activity);

		constantUtil = new SysConstantUtils();
		connUtil = new ConnectionUtils();
		msgUtil = new AppMsgUtils(this);
		// The cast needs the application object to be a SharedProject; its getAid() supplies the
		// account id for every list request.
		shared = (SharedProject) this.getApplication()
				.getApplicationContext();

		// The order matters: initPullRefresh and setListeners use mPullRefreshListView, tvWaiting
		// and btnReset, which are only assigned in findViewById.
		findViewById();
		initPullRefresh();
		setListeners();

		// 初始化获取我的贴贴列表信息
		new GetMyThingData().execute(currentPage, pageSize);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// The items carry no ids, so onContextItemSelected tells them apart by title text; these
		// strings must match its case labels exactly.
		menu.add("删除");
		menu.add("定位");
	}

	/**
	 * 上下文菜单功能
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		// This switches on toString(), relying on it returning the title given in
		// onCreateContextMenu; any other text falls through and is still reported as handled.
		switch (item.toString()) {
		case "删除":

			// Both buttons share deleteListener, which tells them apart by its which argument.
			new AlertDialog.Builder(this)
					.setTitle(R.string.alert_systemPrompt)
					.setMessage(R.string.alert_deletePrompt)
					.setPositiveButton(R.string.alert_datermine, deleteListener)
					.setNegativeButton(R.string.alert_cancel, deleteListener)
					.show();

			break;
		case "定位":
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", latitude);
			// Hands the latitude string back under the "result" extra with result code 1, then
			// closes the list.
			setResult(1, returnIntent);
			finish();
			break;
		}
		return true;
	}

	/**
	 * 删除事件按钮监听方法
	 */
	DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				
				// The id and type are read when the user confirms, not when the menu opened.
				new DeleteEvent().execute(currentEventId,currentEventType);
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				msgUtil.showGreenAlert(R.string.alert_cancelDeletePrompt,
						msgUtil.TOP);

				break;

			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added; returning true only lets the action bar show the up arrow and
		// the colour read from resources.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color
						.parseColor(getResources().getString(
								R.string.back_layout_color))));
		return true;
	}

	/**
	 * This overload takes no arguments, so it does not replace Activity.findViewById(int). It
	 * hides the list and the reset button until the first response arrives.
	 */
	private void findViewById() {

		myThingActivity = this;
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.mything_list);
		mPullRefreshListView.setVisibility(View.GONE);

		tvWaiting = (TextView) findViewById(R.id.mything_wating);
		btnReset = (Button) findViewById(R.id.mything_reset);
		btnReset.setVisibility(View.GONE);
	}

	private void initPullRefresh() {

		// BOTH enables pull-down (reload page 1) and pull-up (load the next page).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The (false, true) arguments select only the end, pull-up loading layout, so only its
		// label changes.
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// 添加上下文菜单
		registerForContextMenu(actualListView);

		// 添加声音
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
				this);
		mPullRefreshListView.setOnPullEventListener(soundListener);

	}

	private void setListeners() {

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						tvWaiting.setVisibility(View.GONE);
						btnReset.setVisibility(View.GONE);

						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Resetting to page 1 makes onPostExecute replace the adapter instead of
						// appending to it.
						currentPage = 1;
						// 获取我的贴贴列表信息
						new GetMyThingData()
								.execute(currentPage, pageSize);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						tvWaiting.setVisibility(View.GONE);
						btnReset.setVisibility(View.GONE);

						// Advanced before the request (page 1 while no list is shown yet);
						// onPostExecute rolls it back to mindCurrentPage if the page is empty or fails.
						currentPage = adapter == null ? 1 : currentPage + 1;

						// 获取我的贴贴列表信息
						new GetMyThingData()
								.execute(currentPage, pageSize);
					}
				});

		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tvWaiting.setText(getResources().getString(
						R.string.mything_londing));
				btnReset.setVisibility(View.GONE);

				// A retry restarts at page 1, so a successful reply builds a fresh adapter.
				currentPage = 1;

				// 获取我的贴贴列表信息
				new GetMyThingData()
						.execute(currentPage, pageSize);
			}
		});

	}

	/**
	 * Turns the JSON array text into EventObj items. Missing keys become "" through optString. A
	 * null result gives an empty list, and a parse error returns the items read before it.
	 */
	private ArrayList<EventObj> processJsonData(String result) {

		ArrayList<EventObj> tempList = new ArrayList<>();

		try {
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


					String imgPath = obj
							.optString(constantUtil.getKEY_IMGPATH());
					String voicePath = obj.optString(constantUtil
							.getKEY_VOICEPATH());
					String videoPath = obj.optString(constantUtil
							.getKEY_VIDEOPATH());

					// Each media check overwrites the identity, so video beats voice and voice
					// beats image; an object with both imgPath and videoPath ends as "video".
					// Relative paths are prefixed with the server address from getIP().
					if (!imgPath.equals("")) {
						eo.setMediaIdentity("image");
						eo.setImgPath(constantUtil.getIP()
								+ imgPath);
						eo.setImgTime(obj.optString(constantUtil.getKEY_IMGTIME()));
						eo.setThumbPath(obj.optString(constantUtil
								.getKEY_THUMBPATH()));

					} else {
						// Without an image the identity still starts as "image", with blank paths,
						// unless a voice or video path below replaces it.
						eo.setMediaIdentity("image");
						eo.setImgPath("");
						eo.setThumbPath("");
					}
					if (!voicePath.equals("")) {
						eo.setMediaIdentity("voice");
						eo.setVoicePath(constantUtil.getIP()
								+ voicePath);
						eo.setVoiceTime(obj.optString(constantUtil.getKEY_VOICETIME()));
					}
					if (!videoPath.equals("")) {
						eo.setMediaIdentity("video");
						eo.setVideoPath(constantUtil.getIP()
								+ videoPath);						eo.setVideoTime(obj.optString(constantUtil.getKEY_VIDEOTIME()));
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

	/**
	 * 删除事件任务
	 */
	private class DeleteEvent extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// WebService参数
			LinkedHashMap<String, Object> webserviceParams = new LinkedHashMap<>();
			// A LinkedHashMap keeps insertion order, so the parameters are passed in this order.
			webserviceParams.put("eventId", params[0]);
			webserviceParams.put("type", params[1]);
			// 返回执行结果
			SoapObject so = connUtil.executeWebService(
					constantUtil.getFILTERDATA_SERVICEURL(),
					constantUtil.getSERVICE_NS(),
					constantUtil.getFILTERDATA_DELMYPOINTDATA(),
					null, webserviceParams);
			// The first property of the reply is the result string; a null reply becomes "error",
			// and onPostExecute treats only "success" as deleted.
			return so != null ? so.getProperty(0).toString() : "error";
		}

		@Override
		protected void onPostExecute(String result) {
			// 删除结果提示
			if (result.equals("success")) {
				// Removes only the local row at currentPosition; no list reload is made.
				adapter.deleteEvent(currentPosition);
				adapter.notifyDataSetChanged();
				msgUtil.showGreenAlert(R.string.msg_deletesuccess,
						msgUtil.TOP);
			} else {

				msgUtil.showRedAlert(R.string.msg_deleteerror, msgUtil.TOP);
			}

			super.onPostExecute(result);
		}

	}


	/**
	 * 获取我的贴贴列表信息，在初始化及下拉刷新和上拉加载更多时使用
	 */
	private class GetMyThingData extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// Only page and page size carry values; the other paging fields are sent as
			// INTEGER_NULL.
			PaginationExchange pagination = new PaginationExchange();
			pagination.setPage(params[0]);
			pagination.setPageSize(params[1]);
			pagination.setMaxPage(PaginationExchange.INTEGER_NULL);
			pagination.setNextPage(PaginationExchange.INTEGER_NULL);
			pagination.setPrePage(PaginationExchange.INTEGER_NULL);
			pagination.setStartRow(PaginationExchange.INTEGER_NULL);

			// WebService参数
			LinkedHashMap<String, Object> webserviceParams = new LinkedHashMap<>();
			// Long.parseLong throws NumberFormatException if the stored account id is not a
			// decimal number.
			webserviceParams.put("accountId", Long.parseLong(shared.getAid()));
			webserviceParams.put("paginationExchange", pagination);

			// 返回执行结果
			SoapObject so = connUtil.FutureTaskWebService(constantUtil.getFILTERDATA_SERVICEURL(),
					constantUtil.getSERVICE_NS(),
					constantUtil.getFILTERDATA_MYPOINTDATA(), null, webserviceParams);
			// "error" is the failure sentinel that onPostExecute checks; any other text is parsed
			// as JSON.
			return so != null ? so.getProperty(0).toString() : "error";

		}

		@Override
		protected void onPostExecute(String result) {

			if (!result.equals("error")) {

				tvWaiting.setVisibility(View.GONE);
				btnReset.setVisibility(View.GONE);

				eventList = processJsonData(result);
				// Example: page 1 with no rows still builds an empty adapter and sets
				// mindCurrentPage to 1, then the hint below is shown. If page 3 comes back empty
				// with mindCurrentPage 2, this block is skipped and currentPage falls back to 2.
				if (eventList.size() > 0 || currentPage == 1) {
					// Later pages append to the existing adapter; page 1 replaces it, so a
					// pull-down drops all earlier rows.
					if (currentPage > 1) {

						if (eventList.size() > 0) {

							for (int i = 0; i < eventList.size(); i++) {
								adapter.addLast(eventList.get(i));
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						adapter = new MyThingListAdapter(myThingActivity,
								eventList);
						mPullRefreshListView.setAdapter(adapter);
					}
					mindCurrentPage = currentPage;
				}
				// An empty later page means there is no more data; rolling back lets the next
				// pull-up ask for the same page again.
				if (eventList.size() == 0 && currentPage > 1) {
					currentPage = mindCurrentPage;
					msgUtil.showGreenAlert(R.string.msg_notlastdata,
							msgUtil.TOP);
				} else if (eventList.size() == 0) {
					tvWaiting.setVisibility(View.VISIBLE);
					tvWaiting.setText("勤快点吧，动动你的小指头");
				}

			} else {

				// A failed first page has no list to fall back on, so the error text and reset
				// button appear; a failed later page only restores currentPage and shows a
				// message.
				if (currentPage == 1) {
					tvWaiting.setVisibility(View.VISIBLE);
					btnReset.setVisibility(View.VISIBLE);
					tvWaiting.setText(getResources().getString(
							R.string.error_datafail));
				} else {
					currentPage = mindCurrentPage;
					msgUtil.showGreenAlert(R.string.error_datafail,
							msgUtil.TOP);
				}

			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			// The list becomes visible after the first reply, even a failed one, because it was
			// hidden in findViewById.
			mPullRefreshListView.setVisibility(View.VISIBLE);

			super.onPostExecute(result);
		}

	}
}
