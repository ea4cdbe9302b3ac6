/*
 * Lists event objects as rows with shortened content, the date part of the time and a media
 * thumbnail, and opens a matching viewer when that thumbnail is tapped. getView sets the
 * list_image field and then calls setListener, which attaches the click handler through that
 * field, so the two must run in that order. Image events open ShowActivity with the image path as
 * an extra, while video and voice events start an ACTION_VIEW intent with the media URI. addFirst,
 * addLast and deleteEvent change the caller's list in place.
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
import com.syrevio.android.ui.activity.ShowActivity;
import com.syrevio.android.util.ImageLoaderUtils;
import com.syrevio.android.util.SysConstantUtils;

import java.util.ArrayList;

public class FootprintAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<EventObj> data;
	private static LayoutInflater inflater = null;
	private SysConstantUtils constantUtil;
	private MediaPlayer mPlayer;
	private ImageView list_image;
	private ImageButton ibMore;
	private int playerStatus = 1;

	public FootprintAdapter(Activity a, ArrayList<EventObj> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		constantUtil = new SysConstantUtils();
	}

	// first add
	public void addFirst(EventObj eo) {
		// None of the three list edits calls notifyDataSetChanged, so the caller must do so before
		// the list view shows the change.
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
			vi = inflater.inflate(R.layout.footprint_list, null);
		TextView content = (TextView) vi.findViewById(R.id.artist);
		TextView time = (TextView) vi.findViewById(R.id.footlist_time);
		list_image = (ImageView) vi.findViewById(R.id.footlist_image);
		// Reset on every bind because a recycled row may still be visible from a media entry; only
		// the three media branches below show it again.
		list_image.setVisibility(View.INVISIBLE);

		EventObj obj = data.get(position);
		setListener(obj, position, list_image);

		content.setText(ImageLoaderUtils
				.changeWord(obj.getContent(), 18));
		String temptime = obj.getTime();
		// Keeps the text before the first space, so a time with a date and a clock part shows only
		// the date; a time with no space is shown whole.
		String ytime[] = temptime.split(" ");
		time.setText(ytime[0]);

		String resultPath = "";
		if (obj.getMediaIdentity().equals("image")) {
			// An image event with an empty path keeps the thumbnail invisible and resultPath
			// unchanged.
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
		// Uses the field, which getView has just set to this row's image view; the imageview
		// parameter is not read.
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
					// If no installed app handles the intent, startActivity throws and the
					// exception is printed rather than propagated.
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
	}
}
