/*
 * Lists events with nickname, content, time, type, site and an optional process or aging line,
 * plus a tappable media thumbnail and a more button on each row. getView assigns the list_image
 * and ibMore fields for the row being bound and then calls setListener, which wires both through
 * those fields, so the assignment must come first. Tapping the thumbnail opens ShowActivity for
 * images or an ACTION_VIEW intent for video and voice. Tapping the more button copies the row's
 * event details into public fields of the hosting MyThingActivity and opens its context menu.
 */
package com.syrevio.android.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrevio.android.po.EventObj;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.MyThingActivity;
import com.syrevio.android.ui.activity.ShowActivity;
import com.syrevio.android.util.ImageLoaderUtils;
import com.syrevio.android.util.SysConstantUtils;

import java.util.ArrayList;

/**
 * 我的活动列表适配器
 *
 */
public class MyThingListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<EventObj> data;
	private static LayoutInflater inflater = null;
	private SysConstantUtils constantUtil;
	private MediaPlayer mPlayer;
	private ImageView list_image;
	private ImageButton ibMore;
	private int playerStatus = 1;

	public MyThingListAdapter(Activity a, ArrayList<EventObj> d) {
		activity = a;
		data = d;
		// The inflater field is static, so this assignment replaces it for every instance.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		constantUtil = new SysConstantUtils();
	}

	// first add
	public void addFirst(EventObj eo) {
		// Edits the caller's list in place without notifying observers; call notifyDataSetChanged
		// afterwards so the list view redraws.
		data.add(0, eo);
	}

	// last add
	public void addLast(EventObj eo) {
		data.add(eo);
	}

	public void deleteEvent(int position) {
		data.remove(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.mything_list, null);
		TextView userName = (TextView) vi
				.findViewById(R.id.footlist_username);
		TextView content = (TextView) vi.findViewById(R.id.artist);
		TextView time = (TextView) vi.findViewById(R.id.footlist_time);
		TextView type = (TextView) vi.findViewById(R.id.footlist_type);
		TextView address = (TextView) vi.findViewById(R.id.mything_address);
		TextView tvProcess = (TextView) vi.findViewById(R.id.mything_process);
		list_image = (ImageView) vi.findViewById(R.id.footlist_image);
		// Hidden on every bind so a recycled row does not keep a thumbnail; the media branches
		// below make it visible again.
		list_image.setVisibility(View.INVISIBLE);
		ibMore = (ImageButton)vi.findViewById(R.id.mything_more);

		final EventObj obj = data.get(position);
		setListener(obj, position, list_image);

		userName.setText(obj.getNick());
		content.setText(obj.getContent());
		time.setText(obj.getTime());
		type.setText(obj.getType());
		address.setText("◈ " + obj.getSite());

		// getAging must not be null. Each of the two recognised values shows tvProcess with its
		// own prefix, and any other value hides it with GONE so it takes no space.
		String temp = obj.getAging();
		if (temp.equals("流程")) {
			tvProcess.setVisibility(View.VISIBLE);
			tvProcess.setText("流程: " + obj.getProcess());
		} else if (temp.equals("时效")) {
			tvProcess.setVisibility(View.VISIBLE);
			// For example, an aging time of 30 appears after the prefix as 30 followed by the unit
			// suffix.
			tvProcess.setText("时效: " + obj.getAgingTime() + "分钟");
		} else {
			tvProcess.setVisibility(View.GONE);
		}

		String resultPath = "";
		if (obj.getMediaIdentity().equals("image")) {
			if (!obj.getImgPath().equals("")) {
				list_image.setVisibility(View.VISIBLE);
				resultPath = ImageLoaderUtils.secondaryPath(obj.getImgPath());
			}
		} else if (obj.getMediaIdentity().equals("voice")) {
			list_image.setVisibility(View.VISIBLE);
			resultPath = activity.getResources().getString(R.string.audio_ars);
		} else if (obj.getMediaIdentity().equals("video")) {
			list_image.setVisibility(View.VISIBLE);
			resultPath = activity.getResources().getString(R.string.video_ars);
		}
		ImageLoader.getInstance().displayImage(resultPath, list_image,
				ImageLoaderUtils.getDisplayImageOptions());
		return vi;
	}

	private void setListener(final EventObj obj, final int position,
			ImageView imageview) {
		// Uses the list_image field rather than the imageview parameter, relying on getView having
		// set that field for this row.
		list_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (obj.getMediaIdentity().equals("image")) {
					if (!obj.getImgPath().equals("")) {
						Intent intent = new Intent();
						intent.putExtra(constantUtil.getKEY_IMGPATH(),
								obj.getImgPath());
						intent.setClass(activity, ShowActivity.class);
						activity.startActivity(intent);
					}
				} else if (obj.getMediaIdentity().equals("video")) {
					// An exception from parsing the path or from startActivity, such as when no
					// app handles the type, is printed and the tap does nothing more.
					try {
						Uri uri = Uri.parse(obj.getVideoPath());
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setDataAndType(uri, "video/mp4");
						activity.startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (obj.getMediaIdentity().equals("voice")) {
					try {
						Uri uri = Uri.parse(obj.getVoicePath());
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setDataAndType(uri, "audio/amr");
						activity.startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		ibMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast throws ClassCastException if the adapter was built with any other
				// activity.
				MyThingActivity my = (MyThingActivity) activity;
				// All five fields are written before openContextMenu, so they already hold this
				// row's values when the menu opens.
				my.currentEventId = obj.getEid();
				my.currentEventType = obj.getType();
				my.currentPosition = position;
				my.latitude = obj.getLatitude();
				my.currentAddress = obj.getSite();// 活动地址
				activity.openContextMenu(v);
			}
		});
	}

}
