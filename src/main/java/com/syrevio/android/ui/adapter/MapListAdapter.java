/*
 * Binds events to rows of the viewpager_list layout with a preview of the content, the first ten
 * characters of the time and a thumbnail. Image events load a thumbnail path built from the
 * event's image path, while voice and video events load image URIs stored as string resources. All
 * of them go through the Universal Image Loader singleton with thumbnail display options.
 */
package com.syrevio.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrevio.android.po.EventObj;
import com.syrevio.android.ui.R;
import com.syrevio.android.util.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 地图聚合活动列表适配器
 *
 */
public class MapListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<EventObj> data;
	/**
	 * Static and reassigned by each constructor, so all instances share the last inflater created.
	 */
	private static LayoutInflater inflater = null;

	public MapListAdapter(Activity activity, ArrayList<EventObj> data) {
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.viewpager_list, null);

		ImageView image = (ImageView) vi
				.findViewById(R.id.viewpager_list_image);
		TextView content = (TextView) vi.findViewById(R.id.viewpager_list_text);
		TextView time = (TextView) vi.findViewById(R.id.viewpager_list_time);
		EventObj eventObj = data.get(position);
		content.setText(ImageLoaderUtils
				.changeWord(eventObj.getContent(), 12));
		String tempTime = eventObj.getTime();
		// A time shorter than ten characters throws StringIndexOutOfBoundsException here.
		time.setText(tempTime.substring(0, 10));

		// Stays empty for any other media identity; getMediaIdentity must not be null.
		String resultPath = "";
		if (eventObj.getMediaIdentity().equals("image")) {
			resultPath = ImageLoaderUtils.thumbnailPath(eventObj.getImgPath());
		} else if (eventObj.getMediaIdentity().equals("voice")) {
			resultPath = activity.getResources().getString(R.string.audio_ars);
		} else if (eventObj.getMediaIdentity().equals("video")) {
			resultPath = activity.getResources().getString(R.string.video_ars);
		}
		// Called on every bind so a recycled image view is given the current event's image.
		ImageLoader.getInstance().displayImage(resultPath, image,
				ImageLoaderUtils.getThumbDisplayImageOptions());
		return vi;
	}
}
