// Stands in for Play services' call plumbing: zzb takes a call's result, zza is a call run on a client.
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;

public final class zzaad {
    public interface zzb<R> {
        void a(R result);
    }

    public abstract static class zza<R extends Result> implements PendingResult<R>, zzb<R> {
        private final CountDownLatch done = new CountDownLatch(1);
        private R result;

        /** Runs the call against the connected client. */
        protected abstract void b(Api.zzb client);

        /** The result of a call that failed with this status. */
        public abstract R b(Status status);

        @Override
        public void a(R result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public R await() {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return b(new Status(14));
            }
            return result;
        }

        public void c(Api.zzb client) {
            if (client == null) {
                a(b(new Status(17)));
            } else {
                b(client);
            }
        }
    }
}
