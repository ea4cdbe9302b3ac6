/*
 * Checks that LocationService, started while the GPS provider is enabled but before any position
 * is known, broadcasts nothing at first. Once a GPS reading is simulated, it sends one broadcast
 * carrying that reading and then stops itself. A receiver registered for the broadcast's action
 * collects every intent it hears, so the test can read the extras afterwards.
 */
package com.syrevio.android.service;

import static com.syrevio.android.ServerTestSupport.idle;
import static com.syrevio.android.ServerTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void withoutAFixItWaitsForTheFirstThenBroadcastsItAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final List<Intent> heard = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.example.gpsactivity.MapActivity"));

        // The service is created and started only after the provider is enabled and the receiver
        // is registered, so neither can miss the service's first actions.
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        idle();
        // Even after queued work has run, no position exists yet, so no broadcast may have been
        // sent.
        assertTrue(heard.isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.1291);
        fix.setLongitude(113.2644);
        shadowOf(locationManager).simulateLocation(fix);
        // Waits for both the broadcast and the self-stop, since either may come last.
        until(() -> !heard.isEmpty() && shadowOf(service).isStoppedBySelf());
        // The coordinates arrive as strings that match the decimal text of the doubles that were
        // set, for example 23.1291 comes back as "23.1291".
        assertEquals("23.1291", heard.get(0).getStringExtra("lat"));
        assertEquals("113.2644", heard.get(0).getStringExtra("lng"));
        // The ars extra is present but empty for this reading.
        assertEquals("", heard.get(0).getStringExtra("ars"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
