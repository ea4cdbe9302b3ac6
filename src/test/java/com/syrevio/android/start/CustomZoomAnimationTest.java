package com.syrevio.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.PersonMessageActivity;
import com.syrevio.android.ui.activity.UrbanActivity;
import com.syrevio.android.ui.anim.CustomZoomAnimation;
import com.syrevio.android.ui.fragment.ViewPageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomZoomAnimationTest extends StartTestBase {

    private CustomZoomAnimation main;

    @Before
    public void openMainScreen() throws Exception {
        signIn(register("小王", "13812345678", "secret1"), "小王");
        java.lang.reflect.Field single = ViewPageFragment.class.getDeclaredField("fragment");
        single.setAccessible(true);
        single.set(null, null);   // the map is one per process; each test is a new process
        main = Robolectric.buildActivity(CustomZoomAnimation.class,
                new Intent().putExtra("message", "登录成功")).setup().get();
    }

    /** Picks an item of the action bar's menu (the home item comes from the action bar itself). */
    private void select(int id) {
        Menu menu = new android.widget.PopupMenu(main, null).getMenu();
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        android.view.MenuItem item = id == android.R.id.home ? new org.robolectric.fakes.RoboMenuItem(id) : menu.findItem(id);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(AMap map, String title) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theMenuReachesSearchListAndAProjectAndHomeOpensTheSideMenu() throws Exception {
        assertTrue(bars(main).contains("登录成功"));
        AMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
        select(R.id.main_search);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("火车站");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the places found, before the map's own reload (on the camera's move) clears them
        for (int i = 0; i < 20 && !shown(map, "甲市火车站"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shown(map, "甲市火车站"));

        select(R.id.main_list);
        assertEquals(View.GONE, main.findViewById(R.id.mapView).getVisibility());
        select(R.id.main_map);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mapView).getVisibility());
        select(R.id.main_urban);
        assertEquals(UrbanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        select(android.R.id.home);
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void aLocateResultFromTheSideMenusScreensMovesTheMap() throws Exception {
        main.findViewById(R.id.left_userInfo).performClick();
        Intent person = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonMessageActivity.class.getName(), person.getComponent().getClassName());
        shadowOf(main).receiveResult(person, 1, new Intent().putExtra("result", "30.1,120.2"));
        shadowOf(Looper.getMainLooper()).idle();
        AMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
        assertEquals(30.1, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(120.2, map.getCameraPosition().target.longitude, 1e-6);
    }
}
