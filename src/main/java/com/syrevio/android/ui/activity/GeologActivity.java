/*
 * Shows a project screen whose label and title both come from projectName(); subclasses override
 * only that method to reuse the layout and the Up handling.
 */
package com.syrevio.android.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.syrevio.android.ui.R;

/**
 * 项目：地质灾害
 */
public class GeologActivity extends SherlockActivity {

	/** 项目名称 */
	protected int projectName() {
		return R.string.proj_geolog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_activity);
		((TextView) findViewById(R.id.proj_name)).setText(projectName());
		setTitle(projectName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Returning true marks the Up press as handled, so it is not passed on to super.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
