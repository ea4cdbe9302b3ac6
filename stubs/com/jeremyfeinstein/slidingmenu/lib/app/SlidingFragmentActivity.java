/*
 * Working replacement of SlidingMenu's SlidingFragmentActivity
 * (com.jeremyfeinstein.slidingmenu.lib.app; not served by Maven Central), written from the app's
 * calls: an ActionBarSherlock fragment activity whose content (with its action bar) is moved into a
 * SlidingMenu once created, over the behind view.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup parent = (ViewGroup) getWindow().getDecorView();
        View content = parent.getChildAt(0);
        parent.removeView(content);
        // Nothing checks that a behind view was set: without setBehindContentView the menu is just
        // empty, while the library's activity throws IllegalStateException in onPostCreate.
        slidingMenu.setContent(content);
        parent.addView(slidingMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Views of the behind view are found before it joins the window too. */
    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        if (view == null && slidingMenu != null) {
            view = slidingMenu.findViewById(id);
        }
        return view;
    }

    public void setBehindContentView(int layoutResId) {
        slidingMenu.setMenu(layoutResId);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public void showContent() {
        slidingMenu.showContent();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            showContent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
