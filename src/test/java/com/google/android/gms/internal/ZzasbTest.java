/*
 * Checks the geofencing calls against a GoogleApiClient. Adding a fence is expected to give 17
 * before connect and 0 after. Removing by pending intent is expected to give 0.
 */
package com.google.android.gms.internal;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.google.android.gms.internal.ZzaryTest.status;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ZzasbTest {

    @Test
    public void geofencesAreAddedAndRemovedOnTheConnectedClient() {
        Application app = RuntimeEnvironment.getApplication();
        GeofencingApi api = LocationServices.GeofencingApi;
        GoogleApiClient client = new GoogleApiClient(app);
        // An immutable broadcast intent is enough, since this test never reads a delivered
        // broadcast.
        PendingIntent intent = PendingIntent.getBroadcast(app, 0, new Intent("fence"), PendingIntent.FLAG_IMMUTABLE);
        // The client is not yet connected here, hence 17.
        assertEquals(17, status(api.a(client, new GeofencingRequest(), intent)));
        client.connect();
        assertEquals(0, status(api.a(client, new GeofencingRequest(), intent)));
        // Removal by the same intent that was just added.
        assertEquals(0, status(api.a(client, intent)));
    }
}
