/*
 * Takes a nickname and hands it to AddFriendActivity through the cache key "searchNick" rather
 * than an intent extra.
 */
package com.syrevio.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.syrevio.android.ui.R;
import com.syrevio.android.util.TheCacheUtils;

import java.io.IOException;

/**
 * 查找好友：输入昵称，存入缓存"searchNick"后由AddFriendActivity列出结果
 */
public class SearchFriendActivity extends SherlockActivity {

	private EditText searchNick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friend);
		searchNick = (EditText) findViewById(R.id.search_nick);
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A fresh TheCacheUtils is created on each click; the trimmed text is written
					// before the next screen starts.
					new TheCacheUtils(getApplicationContext()).writeStr("searchNick",
							searchNick.getText().toString().trim());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs even when the cache write failed, so AddFriendActivity opens regardless.
				startActivity(new Intent(SearchFriendActivity.this, AddFriendActivity.class));
			}
		});
	}
}
