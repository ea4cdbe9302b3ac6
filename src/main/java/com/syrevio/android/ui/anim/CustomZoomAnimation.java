/*
 * Sets up the main screen as a sliding-menu activity, with a ViewPageFragment in the content frame
 * and a LeftFragment in the menu frame behind it. The action bar drives that map fragment.
 * onCreate builds both fragments and gives the menu fragment a reference to the map fragment
 * before committing them, so the menu acts on the same instance that is shown.
 * onOptionsItemSelected sends each item to that fragment; the home button opens or closes the
 * sliding menu instead.
 */
package com.syrevio.android.ui.anim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.fragment.LeftFragment;
import com.syrevio.android.ui.fragment.ViewPageFragment;

/**
 * 主界面：地图为内容，LeftFragment为侧滑菜单；ActionBar的菜单调用地图的搜索、地图/列表切换和项目页面
 */
public class CustomZoomAnimation extends SlidingFragmentActivity {

	/**
	 * Created once in onCreate and shared by every action bar handler and by leftFragment; the
	 * menu is inflated after onCreate, so it is already set when an item fires.
	 */
	private ViewPageFragment mapFragment;
	private LeftFragment leftFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);

		mapFragment = (ViewPageFragment) ViewPageFragment.newInstance();
		leftFragment = new LeftFragment();
		// 侧滑菜单返回的结果（如定位）移动这张地图
		leftFragment.mapFragment = mapFragment;
		// Both replacements go into one transaction, so the content frame and the menu frame are
		// filled together on commit.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mapFragment)
				.replace(R.id.menu_frame, leftFragment).commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// TOUCHMODE_MARGIN lets the menu be dragged open only from the screen edge, which leaves
		// swipes in the middle of the screen to the map.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		case R.id.main_search:
			// Final so that the dialog's click listener can read it later; the keyword is read and
			// trimmed only when the positive button is pressed.
			final EditText keyWord = new EditText(this);
			new AlertDialog.Builder(this).setTitle(R.string.main_search).setView(keyWord)
					.setPositiveButton(R.string.main_search, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The search mode is set before doSearchQuery runs, so the query is
							// treated as a site search.
							mapFragment.mapSearchFlag = mapFragment.SITESEARCH;
							mapFragment.doSearchQuery(keyWord.getText().toString().trim());
						}
					}).setNegativeButton(R.string.alert_cancel, null).show();
			return true;
		case R.id.main_map:
			mapFragment.switchToMap();
			return true;
		case R.id.main_list:
			mapFragment.switchToList();
			return true;
		case R.id.main_geolog:
		case R.id.main_urban:
			// 菜单标题即项目名：地质灾害、城中村
			mapFragment.projContent = item.getTitle().toString();
			mapFragment.goToProj();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
