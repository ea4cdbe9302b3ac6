/*
 * Records a voice clip from the microphone, collects a short text under a character limit and an
 * event type, and saves the result as a draft or uploads it. The start button builds a
 * MediaRecorder that writes AMR-NB audio in a 3GPP container to a new temp file under YSER/Voice,
 * deleting the previous clip first. The stop button releases the recorder, and the audition button
 * plays the latest clip. Upload runs on a background thread: encapsulationData packs the clip as
 * Base64 with the text, type, location and time, and upload stores it in the draft box before
 * calling the web service. The status code then goes to MyHandler on the UI thread, which either
 * deletes the draft and finishes, or asks whether to keep it. The fields uploadFile, textLimit and
 * draftBoxRowId are shared across these steps.
 */
package com.syrevio.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import java.io.IOException;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 录音类
 */
public class RecorderActivity extends SherlockActivity implements TextWatcher {

	private Button btnStart; // 录音按钮
	private Button btnStop; // 停止按钮
	private TextView text;
	private MediaRecorder recorder; // 录音Recorder
	private Button audition; // 试听按钮
	private MediaPlayer mPlayer = null; // 音频播放媒体对象MediaPlayer
	private EditText content; // 说说编辑框
	private TextView tvLimit; // 文字限制
	private SysConstantUtils constantUtil;  // 常用参数方法类
	/**
	 * Remaining characters, worked out as TEXT_LIMIT minus the typed length; it goes negative when
	 * the text is too long, and it equals TEXT_LIMIT only when the box is empty.
	 */
	private int textLimit = 0; // 剩余文字
	/**
	 * The latest recording; null until the first recording starts, and replaced, with the old file
	 * deleted, on each new recording.
	 */
	private File uploadFile; // 音频文件
	private LinearLayout llEditTextPanel; // edittext布局控件
	private Spinner sEventType;  // Spinner类
	private SysUtils sysUtil;  // 系统公用方法类
	private ConnectionUtils connUtil;  // 网络数据交互类
	private SqliteUtils sqliteUtils;  // 数据库操作方法类
	private TheCacheUtils cacheUtil; // 文件缓存类
	private AppMsgUtils msgUtil;  // Toast提示框
	private SharedProject shared;  // 全局变量类
	/**
	 * Row id returned when upload stores its draft; the handler and saveListener use it to delete
	 * that row.
	 */
	private Long draftBoxRowId;
	private ProgressDialog myDialog;
	private Handler myHandler;
	private File saveVoiceFile;
	/**
	 * Directory on external storage for the recordings; onCreate creates it if it is missing.
	 */
	private String saveVoicePath = Environment.getExternalStorageDirectory() + File.separator + "YSER"
			+ File.separator + "Voice";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorder_activity);

		// 初始化对象
		connUtil = new ConnectionUtils();
		sysUtil = new SysUtils(RecorderActivity.this);
		msgUtil = new AppMsgUtils(RecorderActivity.this);
		cacheUtil = new TheCacheUtils(RecorderActivity.this);
		sqliteUtils = new SqliteUtils(RecorderActivity.this);
		constantUtil = new SysConstantUtils();
		// Built here on the main thread, so it is bound to the main looper and messages posted by
		// the upload thread are handled where the dialog and views may be touched.
		myHandler = new MyHandler();
		saveVoiceFile = new File(saveVoicePath);
		textLimit = constantUtil.getTEXT_LIMIT();
		// ---end---
		
		findViewById();
		buttonListener();
		setListener();
		
		// The folder has to exist before initRecorder calls createTempFile in it; otherwise that
		// call throws and no recording can start.
		if(!saveVoiceFile.exists()){
			saveVoiceFile.mkdirs();
		}
		
		//取得全局变量
		shared = (SharedProject) getApplication();
		if (connUtil.isLocationUnknown(shared)) {
			msgUtil.showRedAlert(R.string.msg_sys_location_fail, msgUtil.TOP);
		}		
	}
	
	
	/**
	 * Actionbar菜单事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // 返回actionbar事件
			Intent data = new Intent();
			// Back returns "no" under request code 1214, the same code a successful upload returns
			// with "ok", so the caller tells them apart by this extra.
			data.putExtra("result", "no");
			setResult(1214, data);
			finish();
			break;
		case R.id.recorder_draftbox: // 保存按钮事件
			if (uploadValidation()) {
				// Saves a draft without uploading; the returned row id is not kept here.
				sqliteUtils.onekeySaveDraftBox(constantUtil.getDRAFTBOX_DB(),
						encapsulationData());
				msgUtil.showCustom(getResources().getString(
						R.string.msg_draftbox_success_prompt), constantUtil
						.getALERTNORMALTIME(), R.color.project_color,
						msgUtil.TOP);
			}
			break;
		case R.id.recorder_upload: // 上传按钮事件
			if (uploadValidation()) {
				// The dialog cannot be cancelled; only MyHandler dismisses it once the upload
				// thread reports back.
				myDialog = ProgressDialog.show(RecorderActivity.this,
						"正在上传", "请稍候..", true, false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The network call runs off the main thread; the code it returns is 111
						// for failure or 200 for success.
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
	 * 上传校验方法
	 * @return 布尔值
	 */
	public boolean uploadValidation() {
		boolean result = false;
		// Upload is refused whenever isLocationUnknown reports true for the shared values, the same
		// check that shows the location-failure alert on start.
		if (connUtil.isLocationUnknown(shared)) {
			msgUtil.showRedAlert(R.string.msg_sys_location_fail, msgUtil.TOP);
		} else if (textLimit < 0) {
			msgUtil.showRedAlert(
					"您输入的文字已超出" + constantUtil.getTEXT_LIMIT() + "个了", msgUtil.TOP);
		} else if (uploadFile == null && textLimit == constantUtil.getTEXT_LIMIT()) {
			msgUtil.showOrangeAlert("请先输入的文字或加载声音吧", msgUtil.TOP);
		} else {
			result = true;
		}
		return result;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.recorder_activity, menu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(getResources().getString(
						R.string.back_layout_color))));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 初始化控件方法
	 */
	private void findViewById() {
		btnStart = (Button) findViewById(R.id.btnStart);
		btnStop = (Button) findViewById(R.id.btnStop);
		text = (TextView) findViewById(R.id.text);
		audition = (Button) findViewById(R.id.audition);
		tvLimit = (TextView) findViewById(R.id.voice_text_limit);
		content = (EditText) findViewById(R.id.voice_content);
		llEditTextPanel = (LinearLayout) findViewById(R.id.voice_edittextLayout);
		tvLimit.setText(String.valueOf(constantUtil.getTEXT_LIMIT()));
		btnStart.setEnabled(true);
		// Stays disabled until a recording has been stopped, because that is when uploadFile holds
		// a finished clip.
		audition.setEnabled(false); // 初始化试听按钮不可用
		btnStop.setEnabled(false); // 初始化停止按钮不可用
		// ====创建事件类型下拉菜单====
		sEventType = (Spinner) findViewById(R.id.spinnerType_voice);
		String[] mItem = getResources().getStringArray(R.array.eType);
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItem);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sEventType.setAdapter(typeAdapter);
		// ===end===
	}

	/**
	 * 说说监听方法
	 */
	private void setListener() {
		content.addTextChangedListener(this);
		llEditTextPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sysUtil.showInputMethod();
			}
		});
	}

	/**
	 * 说说改变事件中需要覆盖的三个方法
	 * @param s
	 * @param start
	 * @param count
	 * @param after
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// For example, with a limit of L and L+3 typed characters the counter shows -3 in red; at
		// or under the limit it is black.
		textLimit = constantUtil.getTEXT_LIMIT() - s.length();
		if (textLimit < 0) {
			tvLimit.setTextColor(getResources().getColor(R.color.back_red));
		} else {
			tvLimit.setTextColor(getResources().getColor(R.color.back_black));
		}
		tvLimit.setText(String.valueOf(textLimit));
	}

	private void buttonListener() {
		// 开始录音事件
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: initRecorder makes the recorder and its output file, and
				// startRecorder sets recorder to null if prepare or start fails, which the check
				// below relies on.
				initRecorder();
				startRecorder();
				// A recorder that could not start is released and set to null.
				if (recorder == null) {
					msgUtil.showRedAlert("录音失败，请重试", msgUtil.TOP);
					return;
				}
				text.setText("正在录音……");
				btnStart.setEnabled(false);
				btnStop.setEnabled(true);
				audition.setEnabled(false);
			}
		});

		// 停止录音事件
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// stopRecorder does nothing when no recording is active, but the buttons are still
				// switched.
				stopRecorder();
				text.setText("停止录音……");
				btnStart.setEnabled(true);
				btnStop.setEnabled(false);
				audition.setEnabled(true);
			}
		});

		// 试听录音事件
		audition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one player at a time: the one from an earlier tap is released.
				if (mPlayer != null) {
					mPlayer.release();
				}
				mPlayer = new MediaPlayer();
				try {
					audition.setEnabled(true);
					// Plays whatever uploadFile points to, which is the most recent recording.
					mPlayer.setDataSource(uploadFile.getPath());
					mPlayer.prepare();
					mPlayer.start();
					text.setText("正在试听……");
				} catch (Exception e) {
					e.printStackTrace();
					msgUtil.showRedAlert("试听失败", msgUtil.TOP);
				}
			}
		});
	}

	/**
	 * 录音初始化方法
	 */
	private void initRecorder() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			// Deleting the previous clip first means only the latest recording stays in the
			// folder.
			if(uploadFile != null){
				connUtil.deleteUpFile(uploadFile); // 先删除历史文件
			}
			// createTempFile gives a unique name that starts with "voice" and ends with ".amr"
			// inside the voice folder.
			uploadFile = File.createTempFile("voice", ".amr", saveVoiceFile);
			recorder.setOutputFile(uploadFile.getAbsolutePath());
		} catch (IOException e) {
			// With no output file, prepare() fails and startRecorder releases the recorder.
			e.printStackTrace();
		}
	}

	/**
	 * 开始录音方法
	 */
	private void startRecorder() {
		try {
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException | IOException e) {
			// RuntimeException also covers a busy microphone, where start() fails
			e.printStackTrace();
			// Releasing the failed recorder and clearing the field tells the start button's
			// listener that recording did not begin.
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 停止录音方法
	 */
	private void stopRecorder() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 封装数据方法
	 */
	private StringFileExchange encapsulationData() {
		// Turns the recorded file into bytes; the null branch below covers the case where no bytes
		// are returned, for example text-only posts.
		ByteArrayOutputStream baos = sysUtil.fileConversionBAOS(uploadFile);
		StringFileExchange stringFile = new StringFileExchange();
		stringFile.setAid(Long.parseLong(shared.getAid()));
		// Empty text is sent as "000", the same placeholder used below for the file fields when
		// there is no audio.
		if (content.getText().toString().equals("")) {
			stringFile.setContent("000");
		} else {
			stringFile.setContent(content.getText().toString());
		}
		stringFile.setType(sEventType.getSelectedItem().toString());
		// Location is sent as one "latitude,longitude" string.
		stringFile.setLatlng(shared.getLatitude() + "," + shared.getLongitude());
		stringFile.setAddress(shared.getAddress());
		stringFile.setTime(connUtil.getCurrentTime(2));
		stringFile.setFlag("voice");
		if (baos != null) {
			// The audio travels as Base64 text inside the SOAP parameter, with its suffix and its
			// byte count taken from the same stream.
			stringFile.setStringFile(Base64Utils.encodeToString(baos.toByteArray()));
			stringFile.setFileSuffix(cacheUtil.getSuffix(uploadFile
					.getAbsolutePath()));
			stringFile.setFileSize(Long.valueOf(baos.size()));
		} else {
			stringFile.setStringFile("000");
			stringFile.setFileSuffix("000");
			stringFile.setFileSize(0L);
		}
		return stringFile;
	}

	/**
	 * 上传声音文件方法
	 */
	private int upload() {
		StringFileExchange stringFile = encapsulationData();
		// The data is stored as a draft before the call, so a failed upload leaves it in the draft
		// box; on success MyHandler deletes this row.
		draftBoxRowId = sqliteUtils.onekeySaveDraftBox(constantUtil.getDRAFTBOX_DB(),stringFile);
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("stringFileExchange", stringFile);
		SoapObject so = connUtil.executeWebService(constantUtil.getFILETRANSFER_SERVICEURL(), constantUtil.getSERVICE_NS(), constantUtil.getFILETRANSFER_UPLOADSTRINGFILE(), null, params);
		// A null SOAP response maps to 111, which MyHandler treats as failure; any response maps
		// to 200.
		return so == null ? 111 : 200;
	}

	/**
	 * 页面停止时结束录音
	 */
	@Override
	protected void onStop() {
		// Stops an active recording when the screen leaves view, so the microphone is not held
		// after the user moves away.
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The audition player is released when the screen goes.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			sysUtil.initNotification();
			// Closes the progress dialog opened before the upload thread started.
			myDialog.dismiss();
			// Any code other than 111 counts as success.
			if (msg.getData().getInt("statusCode") != 111) {
				// On success the draft saved by upload is no longer needed.
				sqliteUtils.onekeyDelDraftBox(constantUtil.getDRAFTBOX_DB(),
						draftBoxRowId);
				sysUtil.showInfoToNotification(
						getResources()
								.getString(R.string.msg_send_prompt),
						getResources()
								.getString(R.string.msg_voiceuploadsuccess),
						sysUtil.sendNotifyId,
						JotaNullClass.class);
				Intent data = new Intent();
				data.putExtra("result", "ok");
				setResult(1214, data);
				finish();
			} else {
				sysUtil.showInfoToNotification(
						getResources()
								.getString(R.string.msg_send_prompt),
						getResources()
								.getString(R.string.msg_voiceuploadfail),
						sysUtil.sendNotifyId,
						JotaNullClass.class);
				msgUtil.showRedAlert(
						getResources().getString(
								R.string.msg_voiceuploadfail), msgUtil.TOP);
				// Asks whether to keep the failed post; saveListener handles both buttons.
				new AlertDialog.Builder(RecorderActivity.this)
						.setTitle(R.string.msg_system_prompt)
						.setMessage(R.string.msg_send_SaveOrNot)
						.setCancelable(false)
						.setPositiveButton(R.string.msg_save_prompt,
								saveListener)
						.setNegativeButton(R.string.msg_negative_prompt,
								saveListener).show();
			}
		}
	}

	/**
	 * Choosing save keeps the draft already written by upload and only shows a toast, while
	 * choosing the negative button deletes that draft row.
	 */
	private DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				msgUtil.showCustom(
						getResources().getString(
								R.string.msg_draftbox_success_prompt),
						constantUtil.getALERTNORMALTIME(), R.color.project_color,
						msgUtil.TOP);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				sqliteUtils.onekeyDelDraftBox(constantUtil.getDRAFTBOX_DB(),
						draftBoxRowId);
				break;
			}
		}
	};
}
