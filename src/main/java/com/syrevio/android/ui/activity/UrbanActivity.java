/*
 * Reuses GeologActivity's screen and changes only the project name resource, to proj_urban.
 */
package com.syrevio.android.ui.activity;

import com.syrevio.android.ui.R;

/**
 * 项目：城中村
 */
public class UrbanActivity extends GeologActivity {

	@Override
	protected int projectName() {
		return R.string.proj_urban;
	}
}
