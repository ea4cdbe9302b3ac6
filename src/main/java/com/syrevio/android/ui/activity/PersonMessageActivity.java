/*
 * Hosts a ViewPager of fragments whose page count and titles come from the person_pages string
 * array. Position 0 creates BasicInformation, and every other position creates Footprint.
 */
package com.syrevio.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.fragment.BasicInformation;
import com.syrevio.android.ui.fragment.Footprint;

/**
 * 个人页面：基本信息（BasicInformation）和足迹（Footprint）两页，由KEY_AID和KEY_NICK指定账号
 */
public class PersonMessageActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_message);
		final String[] titles = getResources().getStringArray(R.array.person_pages);
		ViewPager pager = (ViewPager) findViewById(R.id.person_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 gets a new Footprint, so extra titles in the array
				// would all open Footprint pages.
				return position == 0 ? new BasicInformation() : new Footprint();
			}

			@Override
			public int getCount() {
				// The page count follows the titles array, so titles and pages stay matched by
				// index.
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
	}
}
