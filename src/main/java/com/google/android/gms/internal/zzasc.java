/*
 * Binder interface with one one-way method that delivers a zzarz result; it is the fused location
 * callback that zzary.zzb implements. The stub zza receives transactions, Proxy sends them, and
 * a(IBinder) chooses between the two. Proxy writes the interface token, then a presence flag of 1
 * or 0, then the parcelled result, and onTransact reads them back in that order.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface zzasc extends IInterface {

    public static abstract class zza extends Binder implements zzasc {

        private static class Proxy implements zzasc {
            private IBinder a;

            Proxy(IBinder iBinder) {
                this.a = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.a;
            }

            @Override
            public void a(zzarz result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
                    // The flag lets a null result cross the binder: 0 means nothing follows, and
                    // the receiver then passes null.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting, so no reply parcel is
                    // needed.
                    this.a.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public zza() {
            attachInterface(this, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
        }

        public static zzasc a(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            // A binder in the same process returns its local object directly, which skips
            // parceling. Any other binder, or a local one of another type, gets a Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof zzasc)) ? new Proxy(iBinder) : (zzasc) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    // Rejects any parcel whose interface token differs from the one Proxy writes.
                    data.enforceInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
                    a(data.readInt() != 0 ? zzarz.CREATOR.createFromParcel(data) : null);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers interface queries with the descriptor; unknown codes go to Binder.
                    reply.writeString("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void a(zzarz result) throws RemoteException;
}
