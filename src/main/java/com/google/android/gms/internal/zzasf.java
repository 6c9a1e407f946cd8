/*
 * Binder interface with a single one-way callback carrying a LocationSettingsResult, built on the
 * same stub and proxy pattern as zzasc but with its own descriptor. Senders hold a Proxy that
 * writes the token, a presence flag and the parcelled result. Receivers subclass zza and have
 * a(...) called from onTransact, receiving null when the flag is 0.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationSettingsResult;

public interface zzasf extends IInterface {

    public static abstract class zza extends Binder implements zzasf {

        private static class Proxy implements zzasf {
            private IBinder a;

            Proxy(IBinder iBinder) {
                this.a = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.a;
            }

            @Override
            public void a(LocationSettingsResult locationSettingsResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.location.internal.ISettingsCallbacks");
                    if (locationSettingsResult != null) {
                        data.writeInt(1);
                        locationSettingsResult.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A one-way transaction returns immediately, so no reply parcel is passed.
                    this.a.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public zza() {
            // Registers this stub under the descriptor so that queryLocalInterface can find it
            // within the same process.
            attachInterface(this, "com.google.android.gms.location.internal.ISettingsCallbacks");
        }

        public static zzasf a(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.internal.ISettingsCallbacks");
            // A caller in the same process gets the stub object itself, so a(...) runs directly
            // without a transaction; any other caller goes through Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof zzasf)) ? new Proxy(iBinder) : (zzasf) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    data.enforceInterface("com.google.android.gms.location.internal.ISettingsCallbacks");
                    // The read order mirrors Proxy.a: the flag first, then the result through
                    // CREATOR only when the flag is non-zero.
                    a(data.readInt() != 0 ? LocationSettingsResult.CREATOR.createFromParcel(data) : null);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.google.android.gms.location.internal.ISettingsCallbacks");
                    return true;
                default:
                    // Codes other than the callback and the interface query fall through to
                    // Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void a(LocationSettingsResult locationSettingsResult) throws RemoteException;
}
