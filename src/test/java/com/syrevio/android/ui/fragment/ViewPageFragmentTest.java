/*
 * Tests the map fragment hosted by CustomZoomAnimation: loading events near the current position,
 * grouping them into markers, opening the detail screen or the merged grid from marker taps, place
 * search, and the GPS prompt. Each test posts events for account 1 on the server and builds a
 * fresh host after clearing the fragment's static instance. It then runs the LocationService the
 * map asks for, so the service's broadcast delivers the position seeded in setUp. The helpers wait
 * on AMap's marker list until it settles on one marker holding the expected number of events.
 */
package com.syrevio.android.ui.fragment;

import static com.syrevio.android.ServerTestSupport.idle;
import static com.syrevio.android.ServerTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.syrevio.android.ServerTestSupport;
import com.syrevio.android.po.EventObj;
import com.syrevio.android.po.StringFileExchange;
import com.syrevio.android.service.LocationService;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.DetailActivity;
import com.syrevio.android.ui.activity.MergeActivity;
import com.syrevio.android.ui.activity.UrbanActivity;
import com.syrevio.android.ui.anim.CustomZoomAnimation;
import com.syrevio.android.util.SysConstantUtils;

import org.junit.Before;
import org.junit.Rule;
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

    /** The main screen, which holds the map (one per process: each test starts a new one). */
    private static CustomZoomAnimation open() throws Exception {
        // The field is static, hence set(null, null); clearing it gives each test a new fragment
        // and map.
        java.lang.reflect.Field single = ViewPageFragment.class.getDeclaredField("fragment");
        single.setAccessible(true);
        single.set(null, null);
        return Robolectric.buildActivity(CustomZoomAnimation.class).setup().get();
    }

    private static ViewPageFragment map(CustomZoomAnimation host) {
        return (ViewPageFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Every test's position; events are placed at small latitude offsets from it.
     */
    static final double LAT = 30.6578, LNG = 104.0655;

    @Rule
    public final ServerTestSupport server = new ServerTestSupport();

    private SharedProject app;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        app = (SharedProject) RuntimeEnvironment.getApplication();
        // Account 1 is the current user, matching the aid that every posted event carries.
        app.setAid("1");
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        // Seeded before any screen opens, so the location service started later has this position
        // to report.
        shadowOf(locationManager).simulateLocation(here);
    }

    /** Account 1 posts these (flag, type, content, lat offset) through the upload call. */
    private void post(String[][] events) throws Exception {
        SysConstantUtils c = new SysConstantUtils();
        // Registering first creates the account the posts belong to.
        ServerTestSupport.register("小王", "13812345678");
        for (String[] e : events) {
            StringFileExchange f = new StringFileExchange();
            f.setAid(1L);
            f.setFlag(e[0]);
            f.setType(e[1]);
            f.setContent(e[2]);
            // The offset is in degrees of latitude. 0.0003 is about 33 m, near enough to share a
            // cluster, while 0.5, about 55 km, is outside the area loaded in the first test.
            f.setLatlng((LAT + Double.parseDouble(e[3])) + "," + LNG);
            f.setAddress("");
            f.setTime("2024-05-01 10:00:00");
            f.setStringFile("AAAA");
            f.setFileSize(3L);
            // The file fields are fixed; only the suffix depends on the flag, amr for voice and
            // mp4 otherwise.
            f.setFileSuffix(e[0].equals("voice") ? "amr" : "mp4");
            ServerTestSupport.call(c.getFILETRANSFER_SERVICEURL(), c.getFILETRANSFER_UPLOADSTRINGFILE(),
                    "stringFileExchange", f);
        }
    }

    /** Runs the location service the map started; its broadcast reaches the map. */
    private void locate() throws Exception {
        // The map requests the service asynchronously. Robolectric only records started services,
        // so the test waits for the request, takes its intent, and runs the service itself.
        until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
    }

    /** The map's one marker once it holds that many events. */
    @SuppressWarnings("unchecked")
    private static Marker clusterOf(final AMap map, final int events) throws Exception {
        // Waits for exactly one marker whose object, the list of events it groups, has the wanted
        // size. The object is checked for null first, since place-result markers carry none.
        until(() -> map.getMapScreenMarkers().size() == 1 && map.getMapScreenMarkers().get(0).getObject() != null
                && ((List<Object>) map.getMapScreenMarkers().get(0).getObject()).size() == events);
        return map.getMapScreenMarkers().get(0);
    }

    private static AMap mapOf(CustomZoomAnimation host) {
        return ((MapView) host.findViewById(R.id.mapView)).getMap();
    }

    @Test
    public void locatingLoadsTheEventsNearItAsOneClusterWhoseClickOpensTheMergedGrid() throws Exception {
        post(new String[][] {{"voice", "好玩", "一", "0"}, {"video", "好玩", "二", "0.0003"},
                {"voice", "环境", "三", "-0.0003"}, {"video", "SOS", "远处", "0.5"}});
        // an exception that no thread catches ends the app on a device
        final List<Throwable> crashes = new ArrayList<Throwable>();
        // Exceptions thrown on other threads would not fail the test by themselves, so they are
        // collected and checked at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        CustomZoomAnimation host = open();
        // Zooming before any position exists must not crash; the collected exceptions prove it.
        host.findViewById(R.id.index_zoomin).performClick(); // before the first fix
        locate();
        AMap map = mapOf(host);
        // The three events within 0.0003 degrees form one cluster; the one 0.5 away is left out.
        Marker cluster = clusterOf(map, 3);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);
        // The camera centres on the seeded position at zoom 15, and the application keeps the
        // latitude for other screens.
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertEquals(LAT, app.getLatitude(), 1e-6);

        assertTrue(map.performMarkerClick(cluster));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View grid = popup.getContentView();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) popup.getBackground()).getColor());
        assertEquals("更多(3)", ((TextView) grid.findViewById(R.id.merge_more)).getText().toString());
        GridView gv = (GridView) grid.findViewById(R.id.merge_gridview);
        assertEquals(3, gv.getAdapter().getCount());
        // Any of the three contents is accepted, because the grid's order is not fixed.
        gv.performItemClick(null, 1, 1);
        EventObj opened = (EventObj) shadowOf(host).getNextStartedActivity().getSerializableExtra("eventObj");
        assertTrue(Arrays.asList("一", "二", "三").contains(opened.getContent()));

        map(host).switchToList();
        ListView list = (ListView) host.findViewById(R.id.mapList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // The handler is reset before the assertion, so a failure does not leave it installed for
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void aTypeButtonReloadsWithThatTypeAndASingleEventOpensTheDetail() throws Exception {
        post(new String[][] {{"voice", "好玩", "一", "0"}, {"video", "环境", "二", "0.0003"}});
        CustomZoomAnimation host = open();
        locate();
        AMap map = mapOf(host);
        clusterOf(map, 2);

        // The bottom home button reloads with a type filter and waits for a new position, so the
        // service is run again. Only the event of that type stays, and a one-event marker opens
        // DetailActivity directly instead of the grid.
        host.findViewById(R.id.index_bottom_home).performClick();
        locate();
        Marker single = clusterOf(map, 1);
        assertTrue(map.performMarkerClick(single));
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("二", ((EventObj) detail.getSerializableExtra("eventObj")).getContent());
    }

    @Test
    public void theProjectItemsOpenTheirScreensWhichGoBack() throws Exception {
        CustomZoomAnimation host = open();
        // goToProj reads projContent; UrbanActivity then shows it as its title, and the action
        // bar's home item finishes that activity.
        map(host).projContent = "城中村";
        map(host).goToProj();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(UrbanActivity.class.getName(), opened.getComponent().getClassName());
        UrbanActivity urban = Robolectric.buildActivity(UrbanActivity.class, opened).setup().get();
        assertEquals("城中村", urban.getTitle().toString());
        shadowOf(urban).clickMenuItem(android.R.id.home);
        assertTrue(urban.isFinishing());

        // MergeActivity is only checked to build with its grid.
        assertNotNull(Robolectric.buildActivity(MergeActivity.class).setup().get().findViewById(R.id.merge_gridview));
    }

    /** True if a TextView under the view shows the text (the message bars are TextViews). */
    private static boolean shows(View view, String text) {
        // Depth-first: a TextView matches on exact text, and a ViewGroup matches if any descendant
        // does, so a bar is found anywhere in the window.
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
    public void thePlaceSearchShowsItsResultOrItsNoResultMessage() throws Exception {
        CustomZoomAnimation host = open();
        // The flag selects place search rather than event search.
        map(host).mapSearchFlag = map(host).SITESEARCH;
        map(host).doSearchQuery("火车站");
        // the places found, before the map's own reload (on the camera's move) clears them
        List<String> titles = new ArrayList<String>();
        Marker place = null;
        // Runs at most 20 main-looper tasks one by one and reads the markers after each, to catch
        // the places before the map's reload clears them. The last marker seen is kept for the tap
        // check.
        for (int i = 0; i < 20 && !titles.containsAll(Arrays.asList("甲市火车站", "乙市火车站")); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            titles.clear();
            for (Marker marker : mapOf(host).getMapScreenMarkers()) {
                titles.add(marker.getTitle());
                place = marker;
            }
        }
        assertTrue(titles.containsAll(Arrays.asList("甲市火车站", "乙市火车站")));
        // a place's marker holds no events: its tap is left to the map
        assertFalse(mapOf(host).performMarkerClick(place));

        // A query with no places shows the no_result text somewhere in the window.
        map(host).doSearchQuery("无此地");
        idle();
        assertTrue(shows(host.getWindow().getDecorView(), host.getString(R.string.no_result)));
    }

    @Test
    public void theGpsPromptKeepsItsDontRemindBox() throws Exception {
        // With GPS disabled, opening the main screen shows the prompt.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) prompt.findViewById(R.id.notip_one)).setChecked(true);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The read falls back to 1 when the key is unset, so a 0 proves that the checked box was
        // saved by the negative button.
        assertEquals(0, app.getSharedPreferences("notipData", Context.MODE_PRIVATE).getInt("notipContent", 1));

        open();
        // The second opening shows no new dialog, so the latest one is still the first prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }
}
