/*
 * Shows the about screen with the version string that SysUtils reports, prefixed with 版本.
 */
package com.syrevio.android.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.syrevio.android.ui.R;
import com.syrevio.android.util.SysUtils;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_version)).setText("版本 " + new SysUtils(this).getAppVersion());
	}
}
