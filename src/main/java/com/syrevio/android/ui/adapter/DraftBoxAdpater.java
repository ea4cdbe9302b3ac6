/*
 * Shows draft entries as rows with a text preview, a date and a thumbnail chosen by each draft's
 * flag. Image drafts carry their picture as a Base64 string, which is decoded to bytes, turned
 * into an input stream by SysUtils and then decoded to a Bitmap. Voice and video drafts show
 * bitmaps taken from drawable resources.
 */
package com.syrevio.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevio.android.greenDao.DraftBox;
import com.syrevio.android.ui.R;
import com.syrevio.android.util.Base64Utils;
import com.syrevio.android.util.ImageLoaderUtils;
import com.syrevio.android.util.SysUtils;

import java.util.List;

public class DraftBoxAdpater extends BaseAdapter {
	private List<DraftBox> data;
	private LayoutInflater inflater;
	private SysUtils sysUtils;
	private Activity activity;

	public DraftBoxAdpater(Activity activity, List<DraftBox> data) {
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sysUtils = new SysUtils(activity);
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
			vi = inflater.inflate(R.layout.draftbox_list, null);

		ImageView image = (ImageView) vi.findViewById(R.id.draftbox_list_image);
		TextView content = (TextView) vi.findViewById(R.id.draftbox_list_text);
		TextView time = (TextView) vi.findViewById(R.id.draftbox_list_time);
		DraftBox draftBox = data.get(position);
		content.setText(ImageLoaderUtils
				.changeWord(draftBox.getContent(), 12));
		// Keeps the first ten characters of the stored time, so a 19-character timestamp shows
		// only its first 10; a time shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		time.setText(draftBox.getTime().substring(0, 10));

		Bitmap bm = null;
		// getFlag must not be null. A flag other than the three values leaves bm null, so
		// setImageBitmap clears the image instead of leaving a recycled row's thumbnail in place.
		if ( draftBox.getFlag().equals("image") ) {
			byte[] imagebyte = Base64Utils.decode(draftBox.getFile());
			bm = BitmapFactory.decodeStream(sysUtils.byte2ConversionInputStream(imagebyte));
		}
		else if ( draftBox.getFlag().equals("voice") ) {
			bm = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.studio_mic)).getBitmap();
		}
		else if ( draftBox.getFlag().equals("video") ) {
			bm = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.video_mic)).getBitmap();
		}
		
		image.setImageBitmap(bm);
		return vi;
	}
}
