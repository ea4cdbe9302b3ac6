/*
 * Builds an image post and sends it to a web service. The user takes a photo or picks a gallery
 * image; the image is usually compressed into a new file, previewed, and combined with the typed
 * text, the chosen event type and the shared location. The upload menu item validates the input,
 * shows a progress dialog and runs upload on a worker thread. That thread packs the data into a
 * StringFileExchange, saves it as a draft row and calls the service. MyHandler gets the status
 * back on the main thread. It then deletes the draft and closes with result 1213, or reports the
 * failure and offers to keep the draft.
 */
package com.syrevio.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.syrevio.android.util.ImageCompress;
import com.syrevio.android.util.JotaNullClass;
import com.syrevio.android.util.SqliteUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.SysUtils;
import com.syrevio.android.util.TheCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 系统拍照
 * 
 */
public class ImageActivity extends SherlockActivity implements View.OnClickListener, TextWatcher {
	private LinearLayout llEditTextPanel;
	private LinearLayout picPanel;
	private ImageView image;
	private ImageView ivDelPic;				//删除上传的图片
	private Button take;					// 拍照
	private Button selete;					// 选择图片
	private EditText content;				// 正文
	private TextView tvLimit;				// 计数器
	private Spinner sEventType;
	/**
	 * Null means no image is attached. uploadValidation, encapsulationData and clearImage all read
	 * this field.
	 */
	private File uploadFile;				// 上传文件
	private File saveImgFile;				// 保存图片到sdcard中的File
	/**
	 * Set only when the camera is launched, and read back when its result arrives.
	 */
	private String filename;				// 图片名称

	/** 保存图片到SDCard中的路径 */
	private String saveImgPath = Environment.getExternalStorageDirectory()
			+ File.separator + "YSER" + File.separator + "Picture";

	/**
	 * Image source state: 0 is a camera shot, 1 is a gallery image compressed into a new file, and
	 * 2 is a gallery file used from its original location (a GIF, or an image that could not be
	 * compressed). Only state 2 leaves the user's own file, so deletions below skip it.
	 */
	private int imageSource = 0;
	private SharedProject shared;
	/**
	 * Characters still allowed, computed as the configured limit minus the text length. A negative
	 * value means the text is over the limit, and a value equal to the limit means no text was
	 * entered.
	 */
	private int textLimit = 0;				// 正文字数限制
	/**
	 * Path of the file that is actually sent; its suffix becomes the uploaded file suffix.
	 */
	private String upFilePath = "";			// 上传文件路径
	private TheCacheUtils cacheUtil;
	private SysUtils sysUtil;
	private SqliteUtils sqliteUtils;
	private SysConstantUtils constantUtil;
	private AppMsgUtils msgUtil;
	/**
	 * Row id of the draft saved by upload, kept so the result handler or the dialogs can delete
	 * that row later.
	 */
	private Long draftBoxRowId;
	private ConnectionUtils connUtil;
	private ProgressDialog myDialog;
	/**
	 * Created in onCreate on the main thread, so messages posted from the upload thread are
	 * handled there and may touch views.
	 */
	private Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_activity);
		
		constantUtil = new SysConstantUtils();
		connUtil = new ConnectionUtils();
		sysUtil = new SysUtils(this);
		msgUtil = new AppMsgUtils(this);
		cacheUtil = new TheCacheUtils(this);
		sqliteUtils = new SqliteUtils(this);
		myHandler = new MyHandler();

		// Views must be looked up before setListener attaches listeners to them.
		findViewById();	
		setListener();
		
		// 去当前系统配置定义的文本限制
		textLimit = constantUtil.getTEXT_LIMIT();
		// 创建文件夹
		saveImgFile = new File(saveImgPath);
		// mkdirs also creates the YSER parent folder if it is missing.
		if (!saveImgFile.exists()) {
			saveImgFile.mkdirs();
		}
		// The application object supplies the account id, coordinates and address used when
		// packing the post.
		shared = (SharedProject) getApplication();
		// Warns early only; uploadValidation repeats this check and blocks sending while the
		// location is unknown.
		if (connUtil.isLocationUnknown(shared)) {
			msgUtil.showRedAlert(R.string.msg_sys_location_fail, msgUtil.TOP);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up navigation returns result code 1213 with "no", so the caller can tell that
			// nothing was sent.
			case android.R.id.home:
				Intent data = new Intent();
				data.putExtra("result", "no");
				setResult(1213, data);
				finish();
				break;
			case R.id.image_upload://上传
				// The network call runs off the main thread, and its status comes back as an int
				// in a Bundle for MyHandler.
				if (uploadValidation()) {
					// 显示进度条
					myDialog = ProgressDialog.show(ImageActivity.this, "正在上传", "请稍候..",
							true, false);
					new Thread(new Runnable() {
						@Override
						public void run() {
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
			case R.id.image_draftbox://保存到草稿箱
				// Saves the packed post without sending it. The returned row id is not kept, so
				// nothing in this class removes this draft.
				if (uploadValidation()) {
					sqliteUtils.onekeySaveDraftBox(constantUtil.getDRAFTBOX_DB(),encapsulationData());
					msgUtil.showCustom(getResources().getString(R.string.msg_draftbox_success_prompt),
							constantUtil.getALERTNORMALTIME(), 			// 消息提示框显示的时间
							R.color.project_color, 
							msgUtil.TOP);
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.image_activity, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(
    			new ColorDrawable(Color.parseColor(getResources().getString(R.string.back_layout_color))));           
        return true;
    }

	private void findViewById() {
        
		llEditTextPanel = ( LinearLayout) this.findViewById(R.id.image_edittextLayout);
		picPanel = (LinearLayout) this.findViewById(R.id.image_picLayout);
		// The preview panel stays hidden until showPicture loads an image.
		picPanel.setVisibility(View.GONE);
		ivDelPic = (ImageView) this.findViewById(R.id.image_ivDelPic);
		
		image = (ImageView) this.findViewById(R.id.image_ivImage);
		tvLimit = (TextView) this.findViewById(R.id.image_text_limit);
		// Starts at the full limit, since no text has been typed yet.
		tvLimit.setText(String.valueOf(constantUtil.getTEXT_LIMIT()));
		take = (Button) this.findViewById(R.id.image_take);
		selete = (Button) this.findViewById(R.id.image_selete);
		content = (EditText) this.findViewById(R.id.image_content);
		// The selected item's text is sent as the event type.
		sEventType = (Spinner) findViewById(R.id.image_type);
		// 先取得定义的资源文件
		String[] mItem = getResources().getStringArray(R.array.eType);
		// 创建一个数组适配器
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItem);
		// 加载适配器
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置适配器
		sEventType.setAdapter(typeAdapter);
	}

	private void setListener() {
		llEditTextPanel.setOnClickListener(this);
		take.setOnClickListener(this);
		selete.setOnClickListener(this);
		content.addTextChangedListener(this);
		ivDelPic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_take: // 拍照
			// The name is kept in a field because, with EXTRA_OUTPUT set, the camera result
			// carries no path. onActivityResult rebuilds the path from saveImgFile plus filename.
			filename = "picture-" + connUtil.getCurrentTime(1) + ".png";
			// With EXTRA_OUTPUT the camera writes the image into the picture folder under
			// filename, which is read back in onActivityResult case 1.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveImgFile, filename)));
			startActivityForResult(intent, 1);
			break;
		case R.id.image_selete: // 相册照
			// Request code 2 routes the gallery result to the second branch of onActivityResult.
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent2, 2);
			break;
		case R.id.image_edittextLayout:  
			sysUtil.showInputMethod();
			break;
		// Only the positive button of this dialog removes the image; see deleteListener.
		case R.id.image_ivDelPic:  
			// 删除拍照或选择的图片
			new AlertDialog.Builder(this)
					.setTitle(R.string.msg_system_prompt)
					.setMessage(R.string.imageDelOrNot)
					.setPositiveButton(R.string.msg_delete_prompt, deleteListener)
					.setNegativeButton(R.string.msg_negative_prompt, deleteListener)
					.setCancelable(false).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果存在删除图片 (only when a new picture replaces it: a cancelled pick keeps it)
		if (uploadFile != null && imageSource != 2 && resultCode == RESULT_OK) {
			connUtil.deleteUpFile(uploadFile);
		}

		switch (requestCode) {
		case 1:
			// The camera branch ignores data entirely, because the image location is already known
			// from filename.
			if (resultCode == RESULT_OK) {
				imageSource = 0;
				try {
					// 生成压缩文件文件路径
					upFilePath = ImageCompress.getThumbUploadPath(saveImgFile
							+ File.separator + filename, 720);
				} catch (Exception e) {
					e.printStackTrace();
					// the camera's own file is sent as it is
					upFilePath = saveImgFile + File.separator + filename;
				} 
				// 生成文件
				uploadFile = new File(upFilePath);
				// The preview shows the compressed file, or the camera file if compression threw.
				showPicture(upFilePath);
			}
			break;
		case 2:
			// This branch depends on the returned data rather than on resultCode.
			if (data != null) {
				// 得到图片的全路径
				try {
					upFilePath = getAbsoluteImagePath(data.getData());
					// GIFs keep their original file, so only other formats are compressed.
					String suffixUpload = cacheUtil.getSuffix(upFilePath);
					// 判断文件扩展名是否是gif图，gif的不压缩
					if (!suffixUpload.equals(constantUtil.getSUFFIX_GIF())) {
						imageSource = 1;
						upFilePath = ImageCompress.getThumbUploadPath(upFilePath, 720);
					} else {
						imageSource = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// the path is still the user's own file, which is not to be deleted
					imageSource = 2;
				} 
				uploadFile = new File(upFilePath);
				showPicture(upFilePath);
			}
			break;
		}
	}
	/**
	 * 封装文件对象
	 * @return
	 */
	public StringFileExchange encapsulationData(){
		// 将文件转换成ByteArray流对象
		ByteArrayOutputStream baos = sysUtil
				.fileConversionBAOS(uploadFile);
		// 定义封装文件对象，用于存储文件的所有数据
		StringFileExchange stringFile = new StringFileExchange();
		// Long.parseLong throws NumberFormatException if the stored account id is not numeric.
		stringFile.setAid(Long.parseLong(shared.getAid()));
		// 正文
		if (content.getText().toString().equals("")) {
			// Empty text is sent as the string "000"; the file fields below use the same value
			// when there is no file data.
			stringFile.setContent("000");
		} else {
			stringFile.setContent(content.getText().toString());
		}
		// 事件类型
		stringFile.setType(sEventType.getSelectedItem().toString());
		// 上传经纬度
		stringFile.setLatlng(shared.getLatitude() + "," + shared.getLongitude());
		// 上传位置信息
		stringFile.setAddress(shared.getAddress());
		// 上传服务器时间
		stringFile.setTime(connUtil.getCurrentTime(2));
		// 文件类型标识
		stringFile.setFlag("image");
		// The size is the raw byte count before Base64 encoding. For example, 3000 bytes become a
		// 4000-character string, but the field still holds 3000.
		if (baos != null) {
			// 上传流文件
			stringFile.setStringFile(Base64Utils.encodeToString(baos.toByteArray()));
			// 上传流文件扩展名
			stringFile.setFileSuffix(cacheUtil
					.getSuffix(upFilePath));
			// 上传流文件大小
			stringFile.setFileSize(Long.valueOf(baos.size()));
		} else {
			stringFile.setStringFile("000");
			stringFile.setFileSuffix("000");
			stringFile.setFileSize(0L);
		}
		return stringFile;
	}
	/**
	 * 执行上传
	 */
	public int upload(){
		// 封装文件对象
		StringFileExchange stringFile = encapsulationData();
		// 保存文件对象到草稿箱
		draftBoxRowId = sqliteUtils.onekeySaveDraftBox(constantUtil.getDRAFTBOX_DB(), stringFile);
		// 把要上传的参数封装
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		// The service receives the whole object under this single parameter name.
		params.put("stringFileExchange", stringFile);
		
		// 执行上传,返回上传的code
		SoapObject so = connUtil.executeWebService(
				constantUtil.getFILETRANSFER_SERVICEURL(),
				constantUtil.getSERVICE_NS(),
				constantUtil.getFILETRANSFER_UPLOADSTRINGFILE(), null,
				params);

		// 返回上传的code
		if (so!=null) {
			// Any non-null SOAP reply counts as success and gives 200; a null reply gives 111, the
			// only code MyHandler treats as failure.
			return 200;
		} 
		return 111;
	}
	/**
	 * 选择图片后，获取图片的地址
	 *
	 * @param uri
	 * @return
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		// Only the media store's DATA column is requested. Any exception from the lookup reaches
		// the catch in onActivityResult, which marks the source as 2.
		String[] proj = { MediaStore.Images.Media.DATA };

		// 查询多媒体数据库
		Cursor cursor = managedQuery(uri, proj, null, null, null);

		// 获取图片路径所在列的索引
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		cursor.moveToFirst();
		// 最后根据索引值获取图片路径
		return cursor.getString(column_index);
	}
	/***
	 * 显示选择的图片
	 * @param filePath
	 */
	public void showPicture(final String filePath) {
		InputStream fis = null;
		try {
            // The panel is made visible before decoding. If decodeStream returns null, the preview
            // is simply blank.
            picPanel.setVisibility(View.VISIBLE);
            File file = new File(filePath);
            fis = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			image.setImageBitmap(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			// The stream is closed in finally, so it is released even after the image is set; a
			// failed close is only printed.
			if (fis!=null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**  
     * 清除上传的图片
     */
	private void clearImage() {
		picPanel.setVisibility(View.GONE);
		image.setImageBitmap(null);
		// 如果不是选择的gif图，就删掉
		if (imageSource != 2) {
			// States 0 and 1 own a file this activity created, so it is deleted; state 2 points at
			// the user's gallery file and is kept.
			connUtil.deleteUpFile(uploadFile);
		}
		// 删除完把上传文件变量置空
		uploadFile = null;
		
	}
	DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Only the positive button clears the image; the negative button just lets the dialog
			// close.
			case AlertDialog.BUTTON_POSITIVE:
				clearImage();
				break;
			}
		}
	};
	/**
	 * 判断上传之前的验证
	 */
	public boolean uploadValidation() {
		// The checks run in order (location, text overflow, empty post), and only the first
		// failing one is reported.
		boolean valid = true;
		// Example: with a limit of 140 and 150 characters typed, textLimit is -10 and the second
		// branch rejects the post. With no text and no image, textLimit is still 140 and the third
		// branch fires.
		if (connUtil.isLocationUnknown(shared)) {
			msgUtil.showRedAlert(R.string.msg_sys_location_fail, msgUtil.TOP);
			valid = false;
		} else if (textLimit < 0) { // 文字限制不为负
			msgUtil.showRedAlert(
					"您输入的文字已超出" + constantUtil.getTEXT_LIMIT() + "个了", msgUtil.TOP);
			valid = false;
		} else if (uploadFile == null
				&& textLimit == constantUtil.getTEXT_LIMIT()) { // 至少有点内容吧
			msgUtil.showRedAlert("请先输入的文字或加载图片吧", msgUtil.TOP);
			valid = false;
		}
		return valid;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Example: with a limit of 140, typing 25 characters gives 115 in black, and typing 145
		// gives -5 in red.
		textLimit = constantUtil.getTEXT_LIMIT() - s.length();
		if (textLimit < 0) {
			tvLimit.setTextColor(getResources().getColor(R.color.back_red));
		} else {
			tvLimit.setTextColor(getResources().getColor(R.color.back_black));
		}
		tvLimit.setText(String.valueOf(textLimit));
	}
	/**
	 * 保存提示信息
	 */
	DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:// "确认"按钮保留草稿箱
					msgUtil.showCustom(getResources().getString(R.string.msg_draftbox_success_prompt),
							constantUtil.getALERTNORMALTIME(), 			// 消息提示框显示的时间
							R.color.project_color, 
							msgUtil.TOP);
					break;
				case DialogInterface.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
					// 删除草稿箱缓存 
					sqliteUtils.onekeyDelDraftBox(constantUtil.getDRAFTBOX_DB(),draftBoxRowId);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 返回键删除草稿箱缓存并关闭进度条
	 */
	DialogInterface.OnKeyListener backListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				sqliteUtils.onekeyDelDraftBox(constantUtil.getDRAFTBOX_DB(), draftBoxRowId);
				myDialog.dismiss();
			}
			return false;
		}
	};
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// The notification set-up runs before either outcome posts its message.
			sysUtil.initNotification();
			// 销毁进度条
			myDialog.dismiss();
			int statusCode = msg.getData().getInt("statusCode");
			// Any code other than 111 is handled as success, which includes the 200 that upload
			// returns.
			if (statusCode!=111) {
				// 上传成功，删掉草稿箱
				sqliteUtils.onekeyDelDraftBox(constantUtil.getDRAFTBOX_DB(),draftBoxRowId);
				// 封装提示信息
				sysUtil.showInfoToNotification(
						getResources().getString(R.string.msg_send_prompt),
						getResources().getString(R.string.msg_imageuploadsuccess),
						sysUtil.sendNotifyId, JotaNullClass.class);
				Intent data = new Intent();
				data.putExtra("result", "ok");
				setResult(1213, data);
				// The caller receives 1213 with "ok", matching the "no" sent on up navigation.
				finish();
			} else {
				sysUtil.showInfoToNotification(
						getResources().getString(R.string.msg_send_prompt),
						getResources().getString(R.string.msg_imageuploadfail),
						sysUtil.sendNotifyId, JotaNullClass.class);
				msgUtil.showRedAlert(
						getResources().getString(R.string.msg_imageuploadfail),
						msgUtil.TOP);
				// The draft row saved before the failed call stays in place until the user picks
				// the negative button in saveListener.
				new AlertDialog.Builder(ImageActivity.this)
						.setTitle(R.string.msg_system_prompt)
						.setMessage(R.string.msg_send_SaveOrNot)
						.setCancelable(false)
						.setPositiveButton(R.string.msg_save_prompt, saveListener)
						.setNegativeButton(R.string.msg_negative_prompt,saveListener)
						.show();
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
}
