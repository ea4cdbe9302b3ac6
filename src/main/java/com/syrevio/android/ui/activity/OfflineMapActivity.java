/*
 * Displays the offline_map layout and does nothing else.
 */
package com.syrevio.android.ui.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.syrevio.android.ui.R;

/**
 * 离线地图（侧边菜单中的入口已隐藏）
 */
public class OfflineMapActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_map);
	}
}
