/*
 * Robolectric test of the fused location calls made through a GoogleApiClient. Before connect, a
 * call reports status 17; once connected, each registration reports 0. It checks that one pushed
 * location reaches the listeners, the callback and the pending intent. After removals, only the
 * looper listener hears a second location and no further broadcast is sent. The status helper
 * turns each PendingResult into its code, and ZzasbTest reuses it.
 */
package com.google.android.gms.internal;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZzaryTest {
    /**
     * Each delivery adds "name provider", so one string compare shows who heard which location.
     */
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void callsRunOnTheConnectedClientAndCompleteWithTheirStatus() {
        Application app = RuntimeEnvironment.getApplication();
        FusedLocationProviderApi api = LocationServices.FusedLocationApi;
        GoogleApiClient client = new GoogleApiClient(app);
        // This call, made before connect, is expected to give 17; the same call near the end gives
        // 0 once connected.
        assertEquals(17, status(api.b(client)));
        client.connect();

        LocationListener listener = listener("listener");
        LocationListener looperListener = listener("looper");
        LocationCallback callback = new LocationCallback() {
            public void onLocationResult(LocationResult result) { heard.add("callback " + result.getLastLocation().getProvider()); }
        };
        // The broadcast it sends is recorded by the shadow application, where the delivered
        // location is read back later.
        PendingIntent intent = PendingIntent.getBroadcast(app, 0, new Intent("fix"), PendingIntent.FLAG_MUTABLE);
        LocationRequest request = new LocationRequest();
        assertEquals(0, status(api.a(client, true)));
        assertEquals(0, status(api.a(client, request, listener)));
        assertEquals(0, status(api.a(client, request, looperListener, Looper.getMainLooper())));
        assertEquals(0, status(api.a(client, request, callback, Looper.getMainLooper())));
        assertEquals(0, status(api.a(client, request, intent)));
        Location fix = new Location("first");
        assertEquals(0, status(api.a(client, fix)));
        // Runs the deliveries posted to the main looper; without it, heard would still be empty.
        ShadowLooper.idleMainLooper();
        // Sorted because the test does not fix the order in which the three receivers are told.
        Collections.sort(heard);
        assertEquals("[callback first, listener first, looper first]", heard.toString());
        // The same Location instance comes back, not a copy.
        assertSame(fix, api.a(client));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        // The broadcast carries the location under the fused API's key.
        assertSame(fix, sent.getParcelableExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED));

        assertEquals(0, status(api.a(client, listener)));
        assertEquals(0, status(api.a(client, callback)));
        assertEquals(0, status(api.a(client, intent)));
        // Connected now, so this call gives 0 where it gave 17 at the start.
        assertEquals(0, status(api.b(client)));
        heard.clear();
        api.a(client, new Location("second"));
        ShadowLooper.idleMainLooper();
        // The looper listener was never removed, so it alone hears the second location.
        assertEquals("[looper second]", heard.toString());
        // Still only the first broadcast; the removed intent got nothing more.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    private LocationListener listener(final String name) {
        return new LocationListener() {
            public void onLocationChanged(Location location) { heard.add(name + " " + location.getProvider()); }
        };
    }

    /**
     * await blocks until the result is ready and returns its status code.
     */
    static int status(PendingResult<Status> result) {
        return result.await().getStatusCode();
    }
}
