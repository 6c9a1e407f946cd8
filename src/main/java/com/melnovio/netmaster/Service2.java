/*
 * A started service that does no work of its own; returning START_STICKY asks the system to
 * recreate it after its process is killed, and it refuses binding.
 */
package com.melnovio.netmaster;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The keep-alive daemon's second service: it only keeps running.
 */
public class Service2 extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
