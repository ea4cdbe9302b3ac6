/*
 * Records a video with the system camera into a fixed external directory and lets the user add
 * text and pick an event type. The result can either be saved as a draft or uploaded. For an
 * upload, a worker thread runs upload(): encapsulationData reads the file, Base64-encodes it and
 * builds a StringFileExchange, and a draft row is saved before the web service is called.
 * MyHandler then deletes that draft and returns "ok" on success, or on failure asks whether to
 * keep it. textLimit, uploadFile and draftBoxRowId are shared between the listeners, validation
 * and the handler.
 */
package com.syrevio.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.syrevio.android.po.StringFileExchange;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.Base64Utils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.JotaNullClass;
import com.syrevio.android.util.SqliteUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.SysUtils;
import com.syrevio.android.util.TheCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 录像类：用系统相机录一段视频，和RecorderActivity上传声音一样上传
 */
public class VideoActivity extends SherlockActivity implements TextWatcher {

	private Button take; // 录像按钮
	private TextView text; // 录像状态
	private EditText content; // 说说编辑框
	private TextView tvLimit; // 文字限制
	private SysConstantUtils constantUtil;
	/**
	 * Set to TEXT_LIMIT in onCreate. It equals TEXT_LIMIT while the text is empty and goes
	 * negative when the text is too long; uploadValidation relies on both cases.
	 */
	private int textLimit = 0; // 剩余文字
	/**
	 * Stays null until a recording returns RESULT_OK; null is what validation treats as "no
	 * video".
	 */
	private File uploadFile; // 视频文件
	/**
	 * Chosen before the camera starts and reused in onActivityResult, because that callback cannot
	 * rebuild the name.
	 */
	private String filename; // 视频文件名
	private LinearLayout llEditTextPanel;
	private Spinner sEventType;
	private SysUtils sysUtil;
	private ConnectionUtils connUtil;
	private SqliteUtils sqliteUtils;
	private TheCacheUtils cacheUtil;
	private AppMsgUtils msgUtil;
	private SharedProject shared;
	/**
	 * Row id of the draft saved by upload() on the worker thread; read later on the UI thread by
	 * MyHandler and saveListener to delete it.
	 */
	private Long draftBoxRowId;
	private ProgressDialog myDialog;
	private Handler myHandler;
	private File saveVideoFile;
	/**
	 * Evaluated at field initialisation; onCreate turns it into saveVideoFile and creates the
	 * directory.
	 */
	private String saveVideoPath = Environment.getExternalStorageDirectory() + File.separator + "YSER"
			+ File.separator + "Video";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);

		connUtil = new ConnectionUtils();
		sysUtil = new SysUtils(this);
		msgUtil = new AppMsgUtils(this);
		cacheUtil = new TheCacheUtils(this);
		sqliteUtils = new SqliteUtils(this);
		constantUtil = new SysConstantUtils();
		myHandler = new MyHandler();
		saveVideoFile = new File(saveVideoPath);
		textLimit = constantUtil.getTEXT_LIMIT();

		findViewById();
		setListener();

		// 相机把视频写进这个目录，须先建好
		if (!saveVideoFile.exists()) {
			saveVideoFile.mkdirs();
		}

		shared = (SharedProject) getApplication();
		// Only warns here; uploadValidation checks the location again and blocks on it.
		if (connUtil.isLocationUnknown(shared)) {
			msgUtil.showRedAlert(R.string.msg_sys_location_fail, msgUtil.TOP);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Result code 1215 with "no" tells the caller nothing was uploaded; the success path
			// uses the same code with "ok".
			Intent data = new Intent();
			data.putExtra("result", "no");
			setResult(1215, data);
			finish();
			break;
		case R.id.video_draftbox: // 保存到草稿箱
			if (uploadValidation()) {
				// Saves a draft without uploading; the file is read and encoded on the UI thread
				// here.
				sqliteUtils.onekeySaveDraftBox(constantUtil.getDRAFTBOX_DB(),
						encapsulationData());
				msgUtil.showCustom(getResources().getString(
						R.string.msg_draftbox_success_prompt), constantUtil
						.getALERTNORMALTIME(), R.color.project_color, msgUtil.TOP);
			}
			break;
		case R.id.video_upload: // 上传
			if (uploadValidation()) {
				// Not cancelable; MyHandler dismisses it once upload() reports back.
				myDialog = ProgressDialog.show(VideoActivity.this, "正在上传",
						"请稍候..", true, false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// upload() returns 111 when the service gave no response and 200
						// otherwise; the code is carried to MyHandler in the message Bundle.
						int statusCode = upload();
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("statusCode", statusCode);
						msg.setData(b);
						myHandler.sendMessage(msg);
					}
				}).start();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 上传校验：定位、字数、至少有文字或视频
	 */
	public boolean uploadValidation() {
		boolean result = false;
		// Checks run in order (location, then length, then emptiness), and only the first
		// failure's alert is shown.
		if (connUtil.isLocationUnknown(shared)) {
			msgUtil.showRedAlert(R.string.msg_sys_location_fail, msgUtil.TOP);
		} else if (textLimit < 0) {
			msgUtil.showRedAlert(
					"您输入的文字已超出" + constantUtil.getTEXT_LIMIT() + "个了", msgUtil.TOP);
		} else if (uploadFile == null && textLimit == constantUtil.getTEXT_LIMIT()) {
			msgUtil.showOrangeAlert("请先输入的文字或录一段视频吧", msgUtil.TOP);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.video_activity, menu);
		// The action bar's Up button and colour are set here, when the menu is created, rather
		// than in onCreate.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(getResources().getString(
						R.string.back_layout_color))));
		return super.onCreateOptionsMenu(menu);
	}

	private void findViewById() {
		take = (Button) findViewById(R.id.video_take);
		text = (TextView) findViewById(R.id.video_text);
		tvLimit = (TextView) findViewById(R.id.video_text_limit);
		content = (EditText) findViewById(R.id.video_content);
		llEditTextPanel = (LinearLayout) findViewById(R.id.video_edittextLayout);
		// The counter starts at the full limit, matching textLimit before any typing.
		tvLimit.setText(String.valueOf(constantUtil.getTEXT_LIMIT()));
		sEventType = (Spinner) findViewById(R.id.video_type);
		String[] mItem = getResources().getStringArray(R.array.eType);
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItem);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sEventType.setAdapter(typeAdapter);
	}

	private void setListener() {
		content.addTextChangedListener(this);
		llEditTextPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sysUtil.showInputMethod();
			}
		});
		// 录像：相机把视频写到EXTRA_OUTPUT给的文件，结果里不带路径
		take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each recording gets a fresh time-based name, so a new capture never overwrites
				// the file currently in uploadFile.
				filename = "video-" + connUtil.getCurrentTime(1) + ".mp4";
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveVideoFile, filename)));
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed recording leaves uploadFile and the previously recorded video
		// unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 只保留最新录的视频
			if (uploadFile != null) {
				// The earlier recording is removed from storage through deleteUpFile before the
				// reference is replaced.
				connUtil.deleteUpFile(uploadFile);
			}
			uploadFile = new File(saveVideoFile, filename);
			text.setText(uploadFile.getName());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// For example, if the limit were 140 and 150 characters were typed, textLimit would be
		// -10: the counter turns red and uploadValidation rejects the post.
		textLimit = constantUtil.getTEXT_LIMIT() - s.length();
		if (textLimit < 0) {
			tvLimit.setTextColor(getResources().getColor(R.color.back_red));
		} else {
			tvLimit.setTextColor(getResources().getColor(R.color.back_black));
		}
		tvLimit.setText(String.valueOf(textLimit));
	}

	/**
	 * 封装数据方法
	 */
	private StringFileExchange encapsulationData() {
		ByteArrayOutputStream baos = sysUtil.fileConversionBAOS(uploadFile);
		StringFileExchange stringFile = new StringFileExchange();
		// aid is parsed as a long, so a non-numeric value in SharedProject throws
		// NumberFormatException here.
		stringFile.setAid(Long.parseLong(shared.getAid()));
		// Empty text is sent as the literal "000".
		if (content.getText().toString().equals("")) {
			stringFile.setContent("000");
		} else {
			stringFile.setContent(content.getText().toString());
		}
		stringFile.setType(sEventType.getSelectedItem().toString());
		// The location is sent as "latitude,longitude" in a single string.
		stringFile.setLatlng(shared.getLatitude() + "," + shared.getLongitude());
		stringFile.setAddress(shared.getAddress());
		stringFile.setTime(connUtil.getCurrentTime(2));
		stringFile.setFlag("video");
		// When fileConversionBAOS returns null, all three file fields are sent as "000" or 0.
		if (baos != null) {
			stringFile.setStringFile(Base64Utils.encodeToString(baos.toByteArray()));
			stringFile.setFileSuffix(cacheUtil.getSuffix(uploadFile.getAbsolutePath()));
			// This is the raw byte count before Base64 encoding, not the length of the encoded
			// string.
			stringFile.setFileSize(Long.valueOf(baos.size()));
		} else {
			stringFile.setStringFile("000");
			stringFile.setFileSuffix("000");
			stringFile.setFileSize(0L);
		}
		return stringFile;
	}

	/**
	 * 上传视频文件方法，先存草稿箱，成功后由MyHandler删掉
	 */
	private int upload() {
		// Runs on the worker thread, so reading and encoding the file does not block the UI.
		StringFileExchange stringFile = encapsulationData();
		// The draft is written before the network call so that a failed upload still leaves a
		// copy; its id is kept so it can be deleted later.
		draftBoxRowId = sqliteUtils.onekeySaveDraftBox(constantUtil.getDRAFTBOX_DB(), stringFile);
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("stringFileExchange", stringFile);
		SoapObject so = connUtil.executeWebService(constantUtil.getFILETRANSFER_SERVICEURL(), constantUtil.getSERVICE_NS(), constantUtil.getFILETRANSFER_UPLOADSTRINGFILE(), null, params);
		return so == null ? 111 : 200;
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Notifications are initialised before either branch posts its result.
			sysUtil.initNotification();
			myDialog.dismiss();
			// Any status other than 111 counts as success.
			if (msg.getData().getInt("statusCode") != 111) {
				// Deletes the draft written by upload(), so a successful post leaves nothing
				// behind in the draft box.
				sqliteUtils.onekeyDelDraftBox(constantUtil.getDRAFTBOX_DB(), draftBoxRowId);
				sysUtil.showInfoToNotification(
						getResources().getString(R.string.msg_send_prompt),
						getResources().getString(R.string.msg_videouploadsuccess),
						sysUtil.sendNotifyId, JotaNullClass.class);
				Intent data = new Intent();
				data.putExtra("result", "ok");
				setResult(1215, data);
				finish();
			} else {
				sysUtil.showInfoToNotification(
						getResources().getString(R.string.msg_send_prompt),
						getResources().getString(R.string.msg_videouploadfail),
						sysUtil.sendNotifyId, JotaNullClass.class);
				msgUtil.showRedAlert(getResources().getString(R.string.msg_videouploadfail), msgUtil.TOP);
				// The dialog is not cancelable, forcing a choice; both buttons go to saveListener,
				// which keeps or deletes the draft.
				new AlertDialog.Builder(VideoActivity.this)
						.setTitle(R.string.msg_system_prompt)
						.setMessage(R.string.msg_send_SaveOrNot)
						.setCancelable(false)
						.setPositiveButton(R.string.msg_save_prompt, saveListener)
						.setNegativeButton(R.string.msg_negative_prompt, saveListener).show();
			}
		}
	}

	private DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// 保留：upload()已存好草稿
			case DialogInterface.BUTTON_POSITIVE:
				msgUtil.showCustom(
						getResources().getString(R.string.msg_draftbox_success_prompt),
						constantUtil.getALERTNORMALTIME(), R.color.project_color, msgUtil.TOP);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// Removes the draft that upload() saved before the failed call.
				sqliteUtils.onekeyDelDraftBox(constantUtil.getDRAFTBOX_DB(), draftBoxRowId);
				break;
			}
		}
	};
}
