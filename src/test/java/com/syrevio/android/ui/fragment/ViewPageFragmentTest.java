package com.syrevio.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.syrevio.android.service.LocationService;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPageFragmentTest {

    /** The test's own host until the main screen holds the map. */
    public static class Host extends FragmentActivity {
        final ViewPageFragment map = new ViewPageFragment();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(1);
            setContentView(content);
            getSupportFragmentManager().beginTransaction().add(1, map).commit();
        }
    }

    private SharedProject app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = (SharedProject) RuntimeEnvironment.getApplication();
        app.setAid("1");
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.6578);
        here.setLongitude(104.0655);
        shadowOf(locationManager).simulateLocation(here);
    }

    /** Runs the location service the map started and lets its broadcast and the camera through. */
    private void locate() throws Exception {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** True if a TextView under the view shows the text (the message bars are TextViews). */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void thePlaceSearchShowsItsResultOrItsNoResultMessage() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AMap map = ((MapView) host.findViewById(R.id.mapView)).getMap();
        host.map.mapSearchFlag = host.map.SITESEARCH;
        host.map.doSearchQuery("火车站");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMapScreenMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.containsAll(Arrays.asList("甲市火车站", "乙市火车站")));

        host.map.doSearchQuery("无此地");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(host.getWindow().getDecorView(), host.getString(R.string.no_result)));
    }

    @Test
    public void theGpsPromptKeepsItsDontRemindBox() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(Host.class).setup();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) prompt.findViewById(R.id.notip_one)).setChecked(true);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.getSharedPreferences("notipData", Context.MODE_PRIVATE).getInt("notipContent", 1));

        Robolectric.buildActivity(Host.class).setup();
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void locatingMovesTheCamera() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        locate();
        AMap map = ((MapView) host.findViewById(R.id.mapView)).getMap();
        assertEquals(30.6578, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertEquals(30.6578, app.getLatitude(), 1e-6);
    }
}
