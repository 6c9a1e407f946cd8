/*
 * Keeps a lazily created singleton that picks a location provider and tracks the latest fix. start
 * must run first to set up the LocationManager, the provider and the listener. getLastLocation
 * posts a message to a main-thread handler, which registers the listener for updates every 60
 * seconds or 10 metres. Until a fix arrives, getLastLocation falls back to the last known
 * location. The listener overwrites lastLocation on each fix. stop unregisters it and clears the
 * request flag, so a later start and getLastLocation can register again.
 */
package com.melnovio.netmaster.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LocationTracker {

    private static LocationTracker instance;

    private final int requestUpdatesMessage = 0;
    private Location lastLocation;
    private LocationManager locationManager;
    private String provider;
    private LocationListener listener;
    /**
     * True once requestLocationUpdates has succeeded for the current listener.
     */
    private boolean updatesRequested = false;

    private LocationTracker() {
    }

    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    /**
     * Asks for fine accuracy at low power, with no cost and no altitude, bearing or speed.
     * getBestProvider returns null if no enabled provider matches.
     */
    private Criteria buildCriteria() {
        //----- setup criteria
        final Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setSpeedRequired(false);
        return criteria;
    }

    /**
     * The manager and provider are resolved only once. A null best provider falls back to the
     * network provider. The listener is recreated only after stop has cleared it, and the flag
     * reset lets the handler register the new listener.
     */
    public void start(Activity activity) {
        if (locationManager == null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            provider = locationManager.getBestProvider(buildCriteria(), true);
        }
        if (provider == null) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (listener == null) {
            listener = new LocationListener() {

                public void onLocationChanged(final Location location) {
                    // called if location has changed
                    lastLocation = location;
                }

                public void onProviderDisabled(final String provider) {
                }

                public void onProviderEnabled(final String provider) {
                    try {
                        lastLocation = locationManager.getLastKnownLocation(provider);
                    } catch (SecurityException ex) {
                    }
                }

                public void onStatusChanged(final String provider, final int status, final Bundle bundle) {
                    switch (status) {
                        case LocationProvider.OUT_OF_SERVICE:
                            break;

                        case LocationProvider.TEMPORARILY_UNAVAILABLE:
                            break;

                        case LocationProvider.AVAILABLE:
                            break;
                    }
                }
            };
            updatesRequested = false;

        }
    }

    /**
     * Unregisters the listener if there is one. An IllegalArgumentException from removeUpdates is
     * swallowed, since the listener is cleared either way.
     */
    public void stop() {
        try {
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            listener = null;
        }
        listener = null;
        updatesRequested = false;
    }

    /**
     * Bound to the main looper, so requestLocationUpdates runs on a thread with a looper that can
     * deliver callbacks to the listener.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case requestUpdatesMessage:
                    // The flag keeps repeated messages from registering twice. It is set only
                    // after a successful registration, so a failed attempt is retried on the next
                    // getLastLocation call.
                    if (!updatesRequested && provider != null) {
                        try {
                            locationManager.requestLocationUpdates(provider, 60000, 10, listener);
                            updatesRequested = true;
                        } catch (SecurityException ex) {
                        } catch (IllegalArgumentException ex) {
                        }
                    }
                    break;
            }

        }

        ;
    };

    /**
     * 获取上一次定位的位置
     */
    @SuppressWarnings("ResourceType")
    public Location getLastLocation() {

        // Returns the cached fix, or the provider's last known location when nothing is cached
        // yet. Returns null before start has set the manager. Registration is posted rather than
        // done inline, so an early call gets only a cached or last known value.
        if (handler != null) {
            if (!updatesRequested) {
                //handleMessage()更新位置
                handler.sendEmptyMessage(requestUpdatesMessage);
            }
        }

        if (locationManager != null) {
            if (lastLocation == null) {
                try {
                    // A missing permission or an unknown provider throws here, and either case
                    // leaves the result null.
                    lastLocation = locationManager.getLastKnownLocation(provider);
                } catch (SecurityException ex) {
                    Logger.error(ex.toString());
                    lastLocation = null;
                } catch (IllegalArgumentException e) {
                    lastLocation = null;
                }
            }
            return lastLocation;
        } else {
            return null;
        }
    }

}
