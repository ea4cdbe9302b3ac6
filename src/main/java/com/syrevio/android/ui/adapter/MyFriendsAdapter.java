/*
 * Feeds an ExpandableListView from a list of groups, each a list of FriendItem; group headers take
 * their names from the friend_groups array. Every row view is tagged with its group index under
 * R.id.group_name and its child index under R.id.item_aid, with -1 marking a header. This lets a
 * click handler work out the item from the view alone. The groups array needs at least as many
 * entries as there are groups.
 */
package com.syrevio.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevio.android.po.FriendItem;
import com.syrevio.android.ui.R;

import java.util.List;

/**
 * 好友列表：按gid分成四组，每行用R.id.group_name和R.id.item_aid标记组和好友的位置（组行的好友位置为-1）
 */
public class MyFriendsAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<List<FriendItem>> data;
	private String[] groups;

	public MyFriendsAdapter(Activity a, List<List<FriendItem>> d) {
		inflater = a.getLayoutInflater();
		data = d;
		groups = a.getResources().getStringArray(R.array.friend_groups);
	}

	/**
	 * Removes from the shared data only; the caller must notify the adapter for the list to
	 * redraw.
	 */
	public void deleteChild(int groupPosition, int childPosition) {
		data.get(groupPosition).remove(childPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public FriendItem getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift after deleteChild, so they are not stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myfriends_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.group_name)).setText(groups[groupPosition] + " ("
				+ getChildrenCount(groupPosition) + ")");
		convertView.setTag(R.id.group_name, groupPosition);
		// -1 under item_aid marks this row as a group header rather than a friend.
		convertView.setTag(R.id.item_aid, -1);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myfriends_item, parent, false);
		}
		FriendItem item = getChild(groupPosition, childPosition);
		((ImageView) convertView.findViewById(R.id.myfriends_face)).setImageResource(item.getImageId());
		((TextView) convertView.findViewById(R.id.myfriends_nick)).setText(item.getNick());
		convertView.setTag(R.id.group_name, groupPosition);
		// The tag stored under item_aid holds the child's index within its group, not an account
		// id.
		convertView.setTag(R.id.item_aid, childPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
