/*
 * Lists the current account's drafts from SQLite and lets the user resend or delete one. A tap
 * stores the draft in currentDraftBox and opens a two-choice dialog whose listener either deletes
 * at once or starts a worker thread. That thread copies the draft into a StringFileExchange and
 * calls the upload web service. The outcome returns to MyHandler on the UI thread, which dismisses
 * the progress dialog and, on success, removes the draft from both the database and the list
 * shown.
 */
package com.syrevio.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.syrevio.android.greenDao.DraftBox;
import com.syrevio.android.po.StringFileExchange;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.adapter.DraftBoxAdpater;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SqliteUtils;
import com.syrevio.android.util.SysConstantUtils;

import java.util.LinkedHashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 草稿箱：列出当前账户的草稿，点一条可以重新发送（发送成功即删除）或删除
 */
public class DraftBoxActivity extends SherlockActivity {

	private SysConstantUtils constantUtil;
	private ConnectionUtils connUtil;
	private SqliteUtils sqliteUtils;
	private AppMsgUtils msgUtil;
	private SharedProject shared;
	private ListView lvDraftBox;
	/**
	 * The same list instance is handed to the adapter, so removing from it and calling
	 * notifyDataSetChanged is enough to update the view.
	 */
	private List<DraftBox> draftBoxList;
	private DraftBoxAdpater adapter;
	private DraftBox currentDraftBox; // 点中的草稿
	/**
	 * Created just before the worker thread starts and dismissed only by MyHandler, whatever the
	 * outcome.
	 */
	private ProgressDialog myDialog;
	/**
	 * Built in onCreate on the UI thread, so handleMessage runs there and may touch views even
	 * though messages are sent from the worker thread.
	 */
	private Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draftbox_activity);
		constantUtil = new SysConstantUtils();
		connUtil = new ConnectionUtils();
		sqliteUtils = new SqliteUtils(this);
		msgUtil = new AppMsgUtils(this);
		myHandler = new MyHandler();
		// Requires the application object to be a SharedProject; it supplies the account id used
		// to filter drafts.
		shared = (SharedProject) getApplication();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(getResources().getString(R.string.back_layout_color))));

		lvDraftBox = (ListView) findViewById(R.id.draftbox_listview);
		// The empty view is shown instead of the list when the account has no drafts, including
		// after the last one is deleted.
		lvDraftBox.setEmptyView(findViewById(R.id.draftbox_empty));
		// Only drafts belonging to shared.getAid() are loaded, once, when the screen is created.
		draftBoxList = sqliteUtils.onekeyGetDraftBoxList(constantUtil.getDRAFTBOX_DB(), shared.getAid());
		adapter = new DraftBoxAdpater(this, draftBoxList);
		lvDraftBox.setAdapter(adapter);
		lvDraftBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes draftBoxList directly because the adapter wraps that same
				// list.
				currentDraftBox = draftBoxList.get(position);
				new AlertDialog.Builder(DraftBoxActivity.this)
						.setTitle(R.string.msg_system_prompt)
						.setItems(new String[] { getString(R.string.draftbox_send), getString(R.string.msg_delete_prompt) },
								itemListener)
						.setNegativeButton(R.string.msg_negative_prompt, null).show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) { // 重新发送
				// Indeterminate and not cancelable, so the user cannot start a second send until
				// this one reports back.
				myDialog = ProgressDialog.show(DraftBoxActivity.this, getString(R.string.draftbox_sending), "请稍候..", true, false);
				// Captured as a final local so the worker sends, and the handler later deletes,
				// the draft chosen now, even if another tap changes currentDraftBox meanwhile; it
				// travels back in msg.obj.
				final DraftBox draftBox = currentDraftBox;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.obj = draftBox;
						// 200 means the service returned a response and 111 means it did not; the
						// handler only compares against 111.
						msg.arg1 = send(draftBox) ? 200 : 111;
						myHandler.sendMessage(msg);
					}
				}).start();
			} else { // 删除
				// Deletes straight away, with no confirmation step.
				deleteDraftBox(currentDraftBox);
				msgUtil.showGreenAlert(R.string.draftbox_deleted, msgUtil.TOP);
			}
		}
	};

	/**
	 * 用草稿重新调用上传
	 */
	private boolean send(DraftBox draftBox) {
		StringFileExchange stringFile = new StringFileExchange();
		stringFile.setAid(draftBox.getAid());
		stringFile.setContent(draftBox.getContent());
		stringFile.setType(draftBox.getType());
		stringFile.setLatlng(draftBox.getLatlng());
		stringFile.setAddress(draftBox.getAddress());
		stringFile.setTime(draftBox.getTime());
		stringFile.setFlag(draftBox.getFlag());
		stringFile.setStringFile(draftBox.getFile());
		stringFile.setFileSize(draftBox.getFileSize());
		stringFile.setFileSuffix(draftBox.getFileSuffix());
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("stringFileExchange", stringFile);
		SoapObject so = connUtil.executeWebService(constantUtil.getFILETRANSFER_SERVICEURL(), constantUtil.getSERVICE_NS(),
				constantUtil.getFILETRANSFER_UPLOADSTRINGFILE(), null, params);
		return so != null;
	}

	private void deleteDraftBox(DraftBox draftBox) {
		// The row is removed from the database by id first, then the same object is removed from
		// the in-memory list so the adapter stops showing it.
		sqliteUtils.onekeyDelDraftBox(constantUtil.getDRAFTBOX_DB(), draftBox.getId());
		draftBoxList.remove(draftBox);
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before branching so the progress dialog closes on both success and
			// failure.
			myDialog.dismiss();
			// Any code other than 111 counts as success and causes the draft to be deleted.
			if (msg.arg1 != 111) {
				// 发送成功，删掉草稿
				deleteDraftBox((DraftBox) msg.obj);
				msgUtil.showGreenAlert(R.string.draftbox_send_success, msgUtil.TOP);
			} else {
				msgUtil.showRedAlert(R.string.draftbox_send_fail, msgUtil.TOP);
			}
		}
	}
}
