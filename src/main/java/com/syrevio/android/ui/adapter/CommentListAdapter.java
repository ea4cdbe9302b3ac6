/*
 * Binds a list of comment objects to rows inflated from the detail_comment_list layout, filling
 * the nickname, time and content text views for each position; the row count follows the supplied
 * list, which the adapter keeps by reference.
 */
package com.syrevio.android.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrevio.android.po.CommentObj;
import com.syrevio.android.ui.R;

import java.util.ArrayList;

/**
 * 评论列表适配器
 *
 */
public class CommentListAdapter extends BaseAdapter {
	/**
	 * Static, so every constructor call replaces the one inflater shared by all instances of this
	 * adapter.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity = null;
	private ArrayList<CommentObj> data = null;

	public CommentListAdapter(Activity activity, ArrayList<CommentObj> data) {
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
		// Returns the position itself, boxed, rather than the comment at that position.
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
			vi = inflater.inflate(R.layout.detail_comment_list, null);
		TextView userName = (TextView) vi
				.findViewById(R.id.comment_userinfo_username);
		TextView time = (TextView) vi.findViewById(R.id.comment_userinfo_time);
		TextView content = (TextView) vi.findViewById(R.id.comment_text);
		CommentObj commentObj = data.get(position);
		// A null entry leaves a recycled row showing the texts of whichever comment it displayed
		// before.
		if (commentObj != null) {
			userName.setText(commentObj.getNick());
			time.setText(commentObj.getTime());
			content.setText(commentObj.getContent());
		}
		return vi;
	}
}
