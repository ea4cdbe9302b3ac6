/*
 * Shows the profile of the account whose id arrives in the host activity's intent extras, and
 * compares that id with the logged-in id held by the application object to tell an own profile
 * from someone else's. onCreateView binds the views, attaches listeners and starts a background
 * profile request. Replies from web-service calls are packed into a Message whose "test" string
 * names the action and are posted to MyHandler, which parses them and switches the add, accept,
 * delete and logout icons. The avatar is changed by picking from the gallery or taking a photo
 * (request 1 or 2), cropping it (request 3), saving a JPEG, uploading it as Base64 and then
 * fetching the stored avatar path again.
 */
package com.syrevio.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrevio.android.po.StringFileExchange;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.LoginActivity;
import com.syrevio.android.ui.activity.PersonMessageActivity;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.Base64Utils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.ImageLoaderUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.SysUtils;
import com.syrevio.android.util.TheCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/*
 * 个人信息
 */
public class BasicInformation extends Fragment {
	private TextView tvNick, tvMobile;// 声明TextView控件
	private TextView totalNum;// 照片
	private Button updateBtn;// 声明按钮
	private ImageView userface;
	/**
	 * At most one of the three friend icons ends up visible after a status reply, and the logout
	 * icon is hidden whenever a status of -1, 0 or 1 arrives.
	 */
	private ImageView person_exit;// 退出登录
	private ImageView add_friends;// 加
	private ImageView receiving_request;// 请求
	private ImageView del_friends;// 减
	/**
	 * Holds the last successfully parsed profile reply; processJsonData returns this field, so it
	 * outlives individual replies.
	 */
	private LinkedHashMap<String, Object> infoMap = null;// 声明hashmap对象
	private SysUtils sysUtil;
	/**
	 * Directory that holds both the camera output and the cropped avatar JPEG; created in
	 * onCreateView if absent.
	 */
	private File savePicHeadFile;
	private TheCacheUtils cacheUtil;
	private AppMsgUtils msgUtil;
	private SysConstantUtils constantUtil;
	private SharedProject shared;
	private ConnectionUtils connUtil;// 引入上传类
	private MyHandler myHandler;
	/**
	 * Written by setPicToView and read back by upload, so setPicToView must finish writing before
	 * upload runs.
	 */
	private File uploadFile;
	/**
	 * Starts as the directory path; setPicToView overwrites it with the full path of the new JPEG,
	 * which upload uses to derive the file suffix.
	 */
	private String savePicHeadPath = Environment.getExternalStorageDirectory()
			+ File.separator + "YSER" + File.separator + "PicHead";// 存放压缩等比例头像照片的路径
	/**
	 * Set when the camera is launched and read again in onActivityResult to find the photo the
	 * camera wrote.
	 */
	private String headportraitname;// 头像名称
	private String tp = null;

	// 实现OnCreateView()接口方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.person, container, false);// 引入布局文件
		// The helpers must exist before findViewById runs, because it calls GetHeadPortraitData,
		// which uses connUtil, constantUtil and shared.
		connUtil = new ConnectionUtils();// 实例化引入的上传类
		constantUtil = new SysConstantUtils();
        myHandler = new MyHandler();
        msgUtil = new AppMsgUtils(getActivity());
		cacheUtil = new TheCacheUtils((PersonMessageActivity) getActivity());
		sysUtil = new SysUtils((PersonMessageActivity) getActivity());// 实例化
		// The application object is cast to SharedProject, which holds the logged-in account id
		// used to tell an own profile from another one.
		shared = (SharedProject) getActivity().getApplication()
				.getApplicationContext();// 实例化全局类对象
		// 存放压缩等比例头像照片的路径文件
		savePicHeadFile = new File(savePicHeadPath);
		// mkdirs also creates the parent directories, so the camera and the JPEG writer both have
		// a target folder.
		if (!savePicHeadFile.exists()) {
			savePicHeadFile.mkdirs();
		}
		// Views are bound before listeners are attached to them, and getPersonInfo runs last so
		// its reply finds every view already set.
		findViewById(view);
		setListeners();
		getPersonInfo();
		return view;
	}

	// 自动调用
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes match the launches: 1 is the gallery pick, 2 the camera and 3 the crop started by
		// startPhotoZoom.
		switch (requestCode) {
		// 如果是直接从相册获取
		case 1:
			// A cancelled pick returns no Intent, so nothing is cropped then.
			if (data != null) {
				startPhotoZoom(data.getData());
			}

			break;
		case 2:
			// The camera writes to the file it was given and may return no data.
			if (resultCode == Activity.RESULT_OK) {
				// The path is rebuilt from headportraitname, which the camera button set just
				// before it launched the camera with this file as its output.
				File temp = new File(savePicHeadFile + File.separator
						+ headportraitname);
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 3:
			// A cancelled crop returns no Intent and leaves the avatar unchanged.
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Saves the cropped bitmap under a new timestamped name, uploads it and reloads the avatar
	 * from the server, then shows the bitmap locally.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The bitmap is in the "data" extra because startPhotoZoom asked for return-data.
			Bitmap photo = extras.getParcelable("data");
			try {
				this.headportraitname = "headPortrait_"
						+ this.connUtil.getCurrentTime(1) + ".jpg";
				savePicHeadPath = Environment.getExternalStorageDirectory()
						+ File.separator + "YSER" + File.separator + "PicHead"
						+ File.separator + headportraitname;// 存放压缩等比例头像照片的路径
				uploadFile = new File(savePicHeadFile, headportraitname);
				FileOutputStream out = new FileOutputStream(uploadFile);
				// Quality 20 out of 100 keeps the 150 by 150 JPEG small before Base64 encoding.
				photo.compress(Bitmap.CompressFormat.JPEG, 20, out);
				out.close();
				// Upload comes before the avatar fetch so the fetched path can point at the new
				// image; the returned code is not checked here.
				this.upload();
				this.GetHeadPortraitData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs outside the try, so the new picture is shown even if saving or uploading
			// threw.
			Drawable d = new BitmapDrawable(photo);
			userface.setBackgroundDrawable(d);
		}

	}

	/**
	 * Asks the server for the stored avatar path of the shown account and loads it into userface
	 * through ImageLoader.
	 */
	private void GetHeadPortraitData() {
		LinkedHashMap<String, Object> webserviceParams = new LinkedHashMap<String, Object>();
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		String friendAid = bundle.getString(constantUtil.getKEY_AID());
		// Both branches send the shown profile's id; in the first the two id strings are equal.
		if (friendAid.equals(shared.getAid())) {
			webserviceParams.put("accountId", Long.parseLong(shared.getAid()));
		} else {
			webserviceParams.put("accountId", Long.parseLong(friendAid));
		}

		SoapObject so = connUtil.FutureTaskWebService(
				constantUtil.getFILTERDATA_SERVICEURL(),
				constantUtil.getSERVICE_NS(),
				constantUtil.getFILTERDATA_HEADPORTRAIT(), null,
				webserviceParams);
		if (so != null) {
			try {
				// The reply's first property is a JSON array, and only its first object's
				// headportraitPath is used, appended to the configured server address.
				String headportraitPath = new JSONArray(so.getProperty(0)
						.toString()).getJSONObject(0).optString(
						"headportraitPath");
				ImageLoader.getInstance().displayImage(
						constantUtil.getIP() + headportraitPath, userface,
						ImageLoaderUtils.getDisplayImageOptions());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将文件转成字节存入网络
	 */
	public int upload() {
		// Reads uploadFile into memory, wraps it with the account id, a time and the
		// "headPortrait" flag, and sends it; 200 means a reply came back and 111 means none did.
		ByteArrayOutputStream baos = null;
		if (uploadFile != null) {
			try {
				InputStream is = new FileInputStream(uploadFile);
				baos = new ByteArrayOutputStream();
				// Copies in 1024-byte chunks; a 2500-byte file is read as 1024, 1024 and 452 bytes
				// before read returns -1.
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					baos.write(bytes, 0, len);
				}
				baos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		StringFileExchange stringFile = new StringFileExchange();
		stringFile.setAid(Long.parseLong(shared.getAid()));
		stringFile.setTime(connUtil.getCurrentTime(2));
		stringFile.setFlag("headPortrait");
		// If uploadFile was null or could not be opened, baos stays null and the request goes out
		// without content, suffix or size.
		if (baos != null) {
			// 将文件转成Base64字符串
			stringFile.setStringFile(Base64Utils.encodeToString(baos.toByteArray()));
			// The suffix comes from savePicHeadPath, which setPicToView set to the new file's full
			// path.
			stringFile.setFileSuffix(cacheUtil.getSuffix(savePicHeadPath));
			stringFile.setFileSize(Long.valueOf(baos.size()));
		}
		params.put("stringFileExchange", stringFile);
		SoapObject so = connUtil.FutureTaskWebService(
				constantUtil.getFILETRANSFER_SERVICEURL(),
				constantUtil.getSERVICE_NS(),
				constantUtil.getFILETRANSFER_UPLOADSTRINGFILE(), null, params);
		if (so == null) {
			return 111;// 未知错误
		} else {
			return 200;// 成功
		}
	}

	/**
	 * Starts the system crop activity on the given image and returns the result through request
	 * code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	// 添加按钮点击事件
	private void setListeners() {
		// 系统退出
		person_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both buttons share logoutListener, which acts only on the positive one.
				new AlertDialog.Builder(BasicInformation.this.getActivity())
						.setTitle("系统提示")
						.setMessage("确定退出登录")
						.setPositiveButton("确认", logoutListener)
						.setNegativeButton("取消", logoutListener).show();
			}

		});
		// 修改头像
		userface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The negative button is labelled for the gallery and the positive button for the
				// camera.
				new AlertDialog.Builder(BasicInformation.this.getActivity())
						.setTitle("设置头像...")
						.setNegativeButton("相册", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 从相册中获取图片
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								// "image/*"代表需要读取的文件格式
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								// Request code 1 routes the picked image to startPhotoZoom in
								// onActivityResult.
								startActivityForResult(intent, 1);
							}
						}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
							// 点击正常按钮之后的响应事件
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent openCameraIntent = new Intent(
							                    MediaStore.ACTION_IMAGE_CAPTURE);
							            // The name is kept in the field because onActivityResult
							            // needs it to locate the photo.
							            headportraitname =connUtil.getCurrentTime(1) + ".jpg";
							            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							                    Uri.fromFile(new File(savePicHeadFile , headportraitname )));
							            // Request code 2 makes onActivityResult crop the file
							            // named here.
							            BasicInformation.this.startActivityForResult(openCameraIntent, 2);
							}
						}).show();
			}
		});

		// 删除好友
		del_friends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the positive button of this dialog triggers the delete call in delfriends.
				new AlertDialog.Builder(BasicInformation.this.getActivity())
						.setTitle("系统提示")
						.setMessage("确定删除该好友")
						.setPositiveButton("确认", delfriends)
						.setNegativeButton("取消", delfriends).show();
			}
		});
		// 接收请求
		receiving_request.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();// 设置请求参数
				Bundle bundle = getActivity().getIntent().getExtras();// 接收传参过来的userID
				// addAid is the shown profile's id and aid is the logged-in id; both must parse as
				// long values.
				params.put("addAid", Long.parseLong(bundle
						.getString(constantUtil.getKEY_AID())));
				params.put("aid", Long.parseLong(shared.getAid()));

				SoapObject so = connUtil.FutureTaskWebService(
						constantUtil.getFILTERDATA_SERVICEURL(),
						constantUtil.getSERVICE_NS(),
						constantUtil.getFILTERDATA_ACCEPTADDFRIENDDATA(), null,
						params);

				// On any non-null reply the icons switch to the friend state; the reply text is
				// shown by MyHandler under the "accept" tag.
				if (so != null) {// 填写返回请求时控件显示的变化
					Message msg = Message.obtain();
					Bundle b = new Bundle();
					b.putString("result", so.getProperty(0).toString());
					b.putString("test", "accept");
					msg.setData(b);
					myHandler.sendMessage(msg);

					person_exit.setVisibility(View.GONE);
					add_friends.setVisibility(View.GONE);
					receiving_request.setVisibility(View.GONE);
					del_friends.setVisibility(View.VISIBLE);
				} else {
					msgUtil.showRedAlert("接收请求失败！", msgUtil.TOP);
				}
			}

		});
		// 添加好友
		add_friends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();// 设置请求参数
				Bundle bundle = getActivity().getIntent().getExtras();// 接收传参过来的userID
				params.put("addAid", Long.parseLong(bundle
						.getString(constantUtil.getKEY_AID())));
				params.put("aid", Long.parseLong(shared.getAid()));
				SoapObject so = connUtil.FutureTaskWebService(
						constantUtil.getFILTERDATA_SERVICEURL(),
						constantUtil.getSERVICE_NS(),
						constantUtil.getFILTERDATA_ADDFRIENDSDATA(), null,
						params);
				// Adding changes no icons here; MyHandler only shows the reply text in an orange
				// alert.
				if (so != null) {

					Message message = Message.obtain();
					Bundle b = new Bundle();
					b.putString("result", so.getProperty(0).toString());
					b.putString("test", "add");
					message.setData(b);
					myHandler.sendMessage(message);

				}

			}
		});

	}

	// 删除好友监听事件
	DialogInterface.OnClickListener delfriends = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button is handled; the cancel button falls through and the dialog
			// just closes.
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确认"按钮删除好友
				LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("accountId", Long.parseLong(shared.getAid()));
				Bundle bundle = getActivity().getIntent().getExtras();
				params.put("friendAid", Long.parseLong(bundle
						.getString(constantUtil.getKEY_AID())));

				SoapObject so = connUtil.FutureTaskWebService(
						constantUtil.getFILTERDATA_SERVICEURL(),
						constantUtil.getSERVICE_NS(),
						constantUtil.getFILTERDATA_DELETEFRIENDSDATA(), null,
						params);
				// After a non-null reply the profile is treated as a stranger again, so only the
				// add icon stays visible.
				if (so != null) {// 填写删除好友成功后控件显示的变化
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("result", so.getProperty(0).toString());
					b.putString("test", "delete");
					msg.setData(b);
					myHandler.sendMessage(msg);

					person_exit.setVisibility(View.GONE);
					add_friends.setVisibility(View.VISIBLE);
					receiving_request.setVisibility(View.GONE);
					del_friends.setVisibility(View.GONE);
				} else {
					msgUtil.showRedAlert(getResources().getString(
							R.string.msg_delfrienderror), msgUtil.TOP);
				}

				break;
			}
		}
	};

	// 弹出对话框的button被点击了的监听程序
	DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Only the confirm button logs out; cancel leaves the session as it is.
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
				try {
					// Logging out clears the in-memory account id and the cached password, then
					// opens the login screen in a new task, so no logged-in screen stays behind.
					shared.setAid("");
					cacheUtil.deleteStr("pwd");// 删除缓存里面的密码
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setClass(BasicInformation.this.getActivity(),
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				BasicInformation.this.startActivity(intent);
				break;
			}
		}
	};

	// findViewById方法将组件与逻辑关联
	public void findViewById(View view) {
		// 获得相对应的控件对象
		tvNick = (TextView) view.findViewById(R.id.nick);
		tvMobile = (TextView) view.findViewById(R.id.mobile);
		person_exit = (ImageView) view.findViewById(R.id.exit);
		add_friends = (ImageView) view.findViewById(R.id.add_friends);
		del_friends = (ImageView) view.findViewById(R.id.del_friends);
		userface = (ImageView) view.findViewById(R.id.userface);
		receiving_request = (ImageView) view
				.findViewById(R.id.receiving_request);
		totalNum = (TextView) view.findViewById(R.id.totalNum);
		// Called here because it needs userface, which is assigned just above.
		GetHeadPortraitData();
	}

	/**
	 * Parses a profile reply into infoMap only when its msg field is "Yes"; a null result or a
	 * JSON error leaves infoMap as it was.
	 */
	public LinkedHashMap<String, Object> processJsonData(String result) {
		JSONObject obj;
		if (result != null) {
			try {
				obj = new JSONObject(result);// 将出参转成JSON

				// 解析响应标识符
				String msg = obj.optString("msg");
				if (!msg.equals("") && msg.equals("Yes")) {
					infoMap = new LinkedHashMap<String, Object>();
					infoMap.put("nick", obj.optString("nick"));
					infoMap.put("mobile", obj.optString("mobile"));
					infoMap.put("integral", obj.optString("integral"));
					infoMap.put("totalImgNum", obj.optString("totalImgNum"));
					infoMap.put("totalVoiceNum", obj.optString("totalVoiceNum"));
					infoMap.put("totalVideoNum", obj.optString("totalVideoNum"));
					infoMap.put("status", obj.optString("status"));
					infoMap.put("msg", obj.optString("msg"));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The field is returned, so a reply whose msg is not "Yes" yields the map from the last
		// successful parse, or null if there was none.
		return infoMap;
	}

	// 获取个人基本信息，开启子线程
	public void getPersonInfo() {

		// The request runs off the main thread and hands its reply to myHandler, which updates the
		// views on the thread that created it.
		new Thread(new Runnable() {
			public void run() {
				Intent intent = getActivity().getIntent();

				Bundle bundle = intent.getExtras();
				String friendAid = bundle
						.getString(constantUtil.getKEY_AID());
				String friendNick = bundle
						.getString(constantUtil.getKEY_NICK());
				LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
				// accountId is always the logged-in id, and nick is the shown profile's nick from
				// the extras.
				params.put("accountId", Long.parseLong(shared.getAid()
						.toString()));

				SoapObject so = null;
				params.put("nick", friendNick);
				// Another account's profile adds friendAid and uses the ACCOUNT_INFO1 method; an
				// own profile uses ACCOUNT_INFO.
				if (!friendAid.equals(shared.getAid().toString()))// 判断是否是好友的ID
				{
					params.put("friendAid", Long.parseLong(friendAid));

					so = connUtil.executeWebService(
							constantUtil.getACCOUNT_SERVICEURL(),
							constantUtil.getSERVICE_NS(),
							constantUtil.getACCOUNT_INFO1(), null, params);
				} else {
					so = connUtil.executeWebService(
							constantUtil.getACCOUNT_SERVICEURL(),
							constantUtil.getSERVICE_NS(),
							constantUtil.getACCOUNT_INFO(), null, params);

				}
				// The reply's first property is passed on as a string under the "get" tag.
				if (so != null) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("result", so.getProperty(0).toString());
					b.putString("test", "get");
					msg.setData(b);
					myHandler.sendMessage(msg);
				} else {// 没有数据
					// The failure alert and button text are wrapped in a try because any exception
					// they throw is caught and printed.
					try {
						msgUtil.showRedAlert(
								getResources().getString(
										R.string.error_datafail), msgUtil.TOP);
						updateBtn.setText("重新加载");// 修改按钮名称
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		}).start();
	}

	// 显示消息(test为自定义的通知标识字符)
	class MyHandler extends Handler {
		/**
		 * With no Looper given, the handler binds to the creating thread's looper; onCreateView
		 * creates it on the main thread.
		 */
		public MyHandler() {
		}

		/**
		 * Binds the handler to the given looper instead of the current thread's.
		 */
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			String test = bundle.getString("test");

			// A successful "get" reply first hides all three friend icons, then shows the one
			// matching the status.
			if (test.equals("get")) {
				LinkedHashMap<String, Object> resMap = processJsonData(result);
				if (resMap != null && resMap.get("msg").toString().equals("Yes")) {
					receiving_request.setVisibility(View.GONE);
					del_friends.setVisibility(View.GONE);
					add_friends.setVisibility(View.GONE);

					// For each of the three status values the avatar click listener is removed, so
					// only other statuses keep avatar editing and the logout icon.
					if (resMap.get("status").toString().equals("-1")) {// 1:表示好友，0:表示申请中，-1:表示陌生人
						userface.setOnClickListener(null);
						person_exit.setVisibility(View.GONE);
						receiving_request.setVisibility(View.GONE);
						del_friends.setVisibility(View.GONE);
						add_friends.setVisibility(View.VISIBLE);
					} else if (resMap.get("status").toString().equals("1")) {
						userface.setOnClickListener(null);
						person_exit.setVisibility(View.GONE);
						add_friends.setVisibility(View.GONE);
						receiving_request.setVisibility(View.GONE);
						del_friends.setVisibility(View.VISIBLE);
					} else if (resMap.get("status").toString().equals("0")) {
						userface.setOnClickListener(null);
						person_exit.setVisibility(View.GONE);
						add_friends.setVisibility(View.GONE);
						receiving_request.setVisibility(View.VISIBLE);
						del_friends.setVisibility(View.GONE);
					}

					// Mobile, nick and photo count are set for every successful reply.
					String tempMobile = resMap.get("mobile").toString();
					tvMobile.setText(sysUtil.processMobile(tempMobile));
					tvNick.setText(resMap.get("nick").toString());
					totalNum.setText(resMap.get("totalImgNum").toString());
				}
			} else if (test.equals("update")) {
				// An "update" reply counts as a success when its msg field is "Yes", and the new
				// nick then replaces the cached one.
				LinkedHashMap<String, Object> resMap = processJsonData(result);
				if (resMap != null && resMap.get("msg").toString().equals("Yes")) {
					msgUtil.showGreenAlert("昵称修改成功！ ", msgUtil.TOP);
					try {
						// 清除缓存中的昵称
						cacheUtil.deleteStr("nick");
						// 将新修改昵称存入缓存中
						cacheUtil.writeStr("nick", resMap.get("nick")
								.toString());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					msgUtil.showRedAlert("昵称修改失败！ ", msgUtil.TOP);
				}
			} else if (test.equals("add")) {
				// The raw reply text is shown as is, whatever it says.
				msgUtil.showOrangeAlert(result, msgUtil.TOP);

			} else if (test.equals("delete")) {

				// An empty reply string counts as failure; any other text is shown as the success
				// message.
				if (!result.equals("")) {
					msgUtil.showGreenAlert(result, msgUtil.TOP);
				} else {
					msgUtil.showRedAlert("删除好友失败", msgUtil.TOP);
				}
			} else if (test.equals("accept")) {
				if (!result.equals("")) {
					msgUtil.showGreenAlert(result, msgUtil.TOP);

				} else {
					msgUtil.showRedAlert("接收请求失败", msgUtil.TOP);
				}
			}
		}
	}
}
