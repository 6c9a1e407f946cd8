/*
 * Checks two callback stubs, zzasc.zza and zzasf.zza, both locally and across a forwarding binder.
 * Locally, the lookup returns the same object, a null binder gives null, and an interface
 * transaction answers each stub's descriptor. Through remote, the lookup must build a proxy.
 * Results then travel by parcel, and their status codes, or null, reach the recording callbacks.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** zzasc (fused-location callback) and zzasf (settings callback). */
@RunWith(RobolectricTestRunner.class)
public class ZzascTest {
    private final List<Object> heard = new ArrayList<Object>();
    /**
     * Records only the status code, so the parcelled results can be compared as plain numbers.
     */
    private final zzasc.zza locationCallback = new zzary.zzb(new zzaad.zzb<Status>() {
        public void a(Status status) { heard.add(status.getStatusCode()); }
    });
    private final zzasf.zza settingsCallback = new zzasf.zza() {
        // Records null for a null result, which shows that null survives the trip.
        public void a(LocationSettingsResult result) { heard.add(result == null ? null : result.a().getStatusCode()); }
    };

    @Test
    public void aLocalCallbackComesBackAsItselfAndAnswersItsDescriptor() throws Exception {
        // A binder in this process resolves to itself, with no proxy.
        assertSame(locationCallback, zzasc.zza.a(locationCallback));
        assertSame(settingsCallback, zzasf.zza.a(settingsCallback));
        assertNull(zzasc.zza.a((IBinder) null));
        assertNull(zzasf.zza.a((IBinder) null));
        // The descriptor is what an interface transaction writes to the reply.
        assertEquals("com.google.android.gms.location.internal.IFusedLocationProviderCallback", descriptor(locationCallback));
        assertEquals("com.google.android.gms.location.internal.ISettingsCallbacks", descriptor(settingsCallback));
    }

    @Test
    public void acrossABinderTheResultIsParcelledAndUnparcelled() throws Exception {
        // remote hides the local interface, so what comes back is a proxy and not the stub itself.
        zzasc location = zzasc.zza.a(remote(locationCallback));
        zzasf settings = zzasf.zza.a(remote(settingsCallback));
        assertNotSame(locationCallback, location);
        assertNotSame(settingsCallback, settings);
        location.a(new zzarz(new Status(8)));
        settings.a(new LocationSettingsResult(new Status(6)));
        // Null must arrive as null and not as an empty result.
        settings.a(null);
        assertEquals("[8, 6, null]", heard.toString());
    }

    private static String descriptor(Binder binder) throws RemoteException {
        Parcel reply = Parcel.obtain();
        // Binder.transact rewinds the reply, so readString reads from the start.
        binder.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        return reply.readString();
    }

    /** A binder of another process: it holds no local interface and hands each transaction on. */
    private static Binder remote(final Binder target) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Hands each call on unchanged, so the stub answers as if from another process.
                return target.transact(code, data, reply, flags);
            }
        };
    }
}
