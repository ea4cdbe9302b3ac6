/*
 * Shows one swipeable page for each string in the intro_pages array and leads to the login screen
 * from the last page. onCreate loads the strings and installs an anonymous PagerAdapter. The
 * adapter inflates a page view when the pager asks for it and removes that view when the pager
 * drops it.
 */
package com.syrevio.android.ui.flingpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.LoginActivity;

/**
 * 首次运行（或新版本）时的介绍页，滑动翻页，最后一页进入登录页面
 */
public class ActContentByDefinedView extends Activity {

	private String[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		pages = getResources().getStringArray(R.array.intro_pages);
		ViewPager pager = (ViewPager) findViewById(R.id.intro_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The key object for each page is the inflated view itself, because
				// instantiateItem returns the same view it adds to the container.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.intro_page, container, false);
				((TextView) page.findViewById(R.id.intro_text)).setText(pages[position]);
				Button start = (Button) page.findViewById(R.id.intro_start);
				// 只有最后一页显示进入按钮
				if (position == pages.length - 1) {
					start.setVisibility(View.VISIBLE);
					start.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(ActContentByDefinedView.this, LoginActivity.class));
							// Finishing takes the intro off the back stack, so pressing Back on
							// the login screen does not come back here.
							finish();
						}
					});
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
