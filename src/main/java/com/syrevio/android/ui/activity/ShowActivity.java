/*
 * Shows a single image whose path comes from the intent. For a GIF path, a background thread reads
 * the whole file into memory, scales it to the screen width and loads it into gifView while
 * photoView shows a loading picture. The thread then sends flag 1 to MyHandler, which on the UI
 * thread swaps the views and applies the top padding the thread computed. Any other path is loaded
 * straight into photoView through Universal Image Loader. The translucent action bar's up button
 * closes the activity.
 */
package com.syrevio.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ant.liao.GifView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syrevio.android.ui.R;
import com.syrevio.android.util.ImageLoaderUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.TheCacheUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片展示页面（包括动图）
 */
public class ShowActivity extends SherlockActivity {
	
	private PhotoView photoView;//专业处理大图
	private GifView gifView;//专业处理Gif图
	
	private SysConstantUtils constantUtil;
	private TheCacheUtils cacheUtil;
	private String imgPath;
	private MyHandler myHandler;
	
	/**
	 * The worker thread writes this before sending its message and the handler reads it
	 * afterwards, using it as the top padding that centres the GIF vertically.
	 */
	private int paddingTop = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The overlay feature must be requested before the content is set, and it lets the action
		// bar float over the image.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);//MUST GO BEFORE setContentView method
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_activity);
		this.findViewById();
		this.initImageView();
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		//返回按钮处理
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//设置背景颜色
		ColorDrawable color=new ColorDrawable(Color.WHITE);
		// An alpha of 30 out of 255 leaves the white bar mostly transparent.
		color.setAlpha(30);
		getSupportActionBar().setBackgroundDrawable(color);
		//显示返回按钮
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * This no-argument private overload calls Activity.findViewById(int) inside it. It also
	 * creates the helpers and the handler that initImageView needs, so it must run first.
	 */
	private void findViewById(){
		photoView = (PhotoView) findViewById(R.id.show_photo);
		photoView.setVisibility(View.GONE);
		gifView = (GifView) findViewById(R.id.show_gifView);
		gifView.setVisibility(View.GONE);
		
		constantUtil = new SysConstantUtils();
		cacheUtil = new TheCacheUtils(ShowActivity.this);
		myHandler = new MyHandler();
	}
	
	@SuppressWarnings("deprecation")
	private void initImageView(){
		Intent intent = getIntent();
		imgPath = intent.getStringExtra(constantUtil.getKEY_IMGPATH());
		
		// Only a suffix equal to the GIF constant takes the animated branch, and every other
		// suffix goes to photoView.
		String suffixName = cacheUtil.getSuffix(imgPath);
		if(suffixName.equals(constantUtil.getSUFFIX_GIF())){
			photoView.setVisibility(View.VISIBLE);
			photoView.setImageResource(R.drawable.photo_loading);
			gifView.setGifImage(R.drawable.photo_loading);
			new Thread(new Runnable(){
				@Override
				public void run() {
					InputStream is = ImageLoaderUtils.getFileInputStream(imgPath, cacheUtil);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try{
						byte[] buff = new byte[1024];
						int len = 0;
						// read returns -1 at the end of the stream, so the loop copies the whole
						// file into baos in chunks of up to 1024 bytes.
						while((len=is.read(buff))>-1 ){
							baos.write(buff, 0, len);
						}
						baos.flush();
						is.close();
					}catch(IOException e){
						e.printStackTrace();
					}
					// Two separate streams are made over the same bytes, because computeHeight
					// consumes one while gifView needs an unread one.
					InputStream showis = new ByteArrayInputStream(baos.toByteArray());
					InputStream computeis = new ByteArrayInputStream(baos.toByteArray());
					int sWidth = ImageLoaderUtils.screenWidth;
					int sHeight = ImageLoaderUtils.screenHeight;
					int height = ImageLoaderUtils.computeHeight(sWidth, computeis);
					// With a screen height of 1280 and a computed height of 480, the padding is
					// (1280-480)/2 = 400. Integer division drops the half pixel when the
					// difference is odd.
					paddingTop = (sHeight - height)/2;
					gifView.setGifImageType(GifView.GifImageType.COVER);
					gifView.setShowDimension(sWidth, height);
					gifView.setGifImage(showis);
					
					Message message = new Message();
					Bundle b = new Bundle();
					b.putInt("flag", 1);
					message.setData(b);
					myHandler.sendMessage(message);
				}
			}).start();
 			
		}else{
			photoView.setVisibility(View.VISIBLE);
			//Load ImageLoader
			if( !ImageLoader.getInstance().isInited()){
				ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.build();
				ImageLoader.getInstance().init(configuration);
			}
			ImageLoader.getInstance().displayImage(imgPath, photoView, ImageLoaderUtils.getDisplayImageOptions());
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			int flag = msg.getData().getInt("flag");
			// Only flag 1, sent when the GIF is ready, triggers a change; any other flag is
			// ignored.
			switch(flag){
			case 1:
				photoView.setVisibility(View.GONE);
				gifView.setVisibility(View.VISIBLE);
				gifView.setPadding(0, paddingTop, 0, 0);
				break;
			}
		}
	}
}
