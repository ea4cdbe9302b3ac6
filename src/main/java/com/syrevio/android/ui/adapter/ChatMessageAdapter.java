/*
 * Adapts a list of ChatMessage objects to a ListView with two view types: INPUT messages use
 * chat_item_in and all others use chat_item_out. Declaring the types means a recycled row is only
 * reused for the same kind of message, so the ViewHolder cached in its tag always matches its
 * layout. The list is held by reference, so changes made by the owner show after
 * notifyDataSetChanged.
 */
package com.syrevio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrevio.android.po.ChatMessage;
import com.syrevio.android.ui.R;

import java.util.List;

/**
 * 聊天消息列表适配器：对方发来的(INPUT)和自己发出的(OUTPUT)用不同的行布局
 */
public class ChatMessageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChatMessage> mDatas;

	public ChatMessageAdapter(Context context, List<ChatMessage> mDatas) {
		mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Must return a value from 0 to getViewTypeCount() minus 1; INPUT maps to 0 and every
		// other type to 1.
		return mDatas.get(position).getType() == ChatMessage.Type.INPUT ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage chatMessage = mDatas.get(position);
		ViewHolder holder;
		// Inflation and the findViewById lookups happen only for new rows; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(getItemViewType(position) == 0
					? R.layout.chat_item_in : R.layout.chat_item_out, parent, false);
			holder = new ViewHolder();
			holder.mDate = (TextView) convertView.findViewById(R.id.chat_time);
			holder.mName = (TextView) convertView.findViewById(R.id.chat_name);
			holder.mMsg = (TextView) convertView.findViewById(R.id.chat_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mDate.setText(chatMessage.getDateStr());
		holder.mName.setText(chatMessage.getSendName());
		holder.mMsg.setText(chatMessage.getMsg());
		return convertView;
	}

	private final class ViewHolder {
		TextView mDate;
		TextView mName;
		TextView mMsg;
	}
}
