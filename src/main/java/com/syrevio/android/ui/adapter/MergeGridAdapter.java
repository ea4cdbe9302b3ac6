/*
 * Fills grid cells from event objects. Each cell's LinearLayout is passed with the event type to
 * ImageLoaderUtils.changeColor, its title comes from the content, and it gets a thumbnail. The
 * thumbnail source is a thumbnail path for image events and a string-resource URI for voice and
 * video, loaded through the Universal Image Loader singleton.
 */
package com.syrevio.android.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrevio.android.po.EventObj;
import com.syrevio.android.ui.R;
import com.syrevio.android.util.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 活动网格适配器
 *
 */
public class MergeGridAdapter extends BaseAdapter {
	/**
	 * Shared by all instances and replaced whenever a new adapter is constructed.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity = null;
	private ArrayList<EventObj> data = null;

	public MergeGridAdapter(Activity activity, ArrayList<EventObj> data) {
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the event, so callers that need the event read it from their
		// own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.merge_grid, null);
		LinearLayout mergepoi = (LinearLayout) vi
				.findViewById(R.id.merge_linearlayout);
		TextView title = (TextView) vi.findViewById(R.id.merge_title);
		ImageView image = (ImageView) vi.findViewById(R.id.merge_image);

		EventObj eventObj = data.get(position);
		ImageLoaderUtils.changeColor(activity, mergepoi,
				eventObj.getType());
		// The content goes through changeWord with 6, a smaller argument than the 12 and 18 used
		// by the list adapters.
		title.setText(ImageLoaderUtils.changeWord(
				eventObj.getContent(), 6));
		
		String resultPath = "";
		// Any media identity other than the three leaves resultPath empty; a null identity throws
		// NullPointerException.
		if (eventObj.getMediaIdentity().equals("image")) {
			resultPath = ImageLoaderUtils.thumbnailPath(eventObj.getImgPath());
		} else if (eventObj.getMediaIdentity().equals("voice")) {
			resultPath = activity.getResources().getString(R.string.audio_ars);
		} else if (eventObj.getMediaIdentity().equals("video")) {
			resultPath = activity.getResources().getString(R.string.video_ars);
		}
		ImageLoader.getInstance().displayImage(resultPath, image,
				ImageLoaderUtils.getThumbDisplayImageOptions());
		
		return vi;
	}
}
