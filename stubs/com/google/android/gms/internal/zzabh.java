// Stands in for Play services' ListenerHolder: a listener, the Looper it is called on, and its key.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzabh<L> {
    private final Handler handler;
    private final zzb<L> key;

    zzabh(L listener, Looper looper, String type) {
        this.handler = new Handler(looper);
        this.key = new zzb<L>(listener, type);
    }

    public zzb<L> a() {
        return key;
    }

    /** Calls the notifier with the listener on the listener's Looper. */
    public void a(final zzc<? super L> notifier) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifier.a(key.listener);
            }
        });
    }

    public interface zzc<L> {
        void a(L listener);
    }

    /** Names a listener: the same listener under the same type is the same key. */
    public static final class zzb<L> {
        private final L listener;
        private final String type;

        zzb(L listener, String type) {
            this.listener = listener;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof zzb && listener == ((zzb) o).listener && type.equals(((zzb) o).type);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener) * 31 + type.hashCode();
        }
    }
}
