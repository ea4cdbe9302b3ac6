package com.syrevio.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.syrevio.android.ui.R;

/**
 * This shows the merge_activity layout and inflates the merge_activity menu into the action bar.
 * It holds no state.
 */
public class MergeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.merge_activity, menu);
		return true;
	}

}
