// Stand-in for Google Play services' fused location client: hands on to the platform
// LocationManager, so the device's last known location and its updates reach the app.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known location among the enabled providers, or null when none has one. A
     * missing permission fails the task with the SecurityException.
     */
    public Task<Location> getLastLocation() {
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return Task.forResult(newest);
        } catch (SecurityException e) {
            return Task.forException(e);
        }
    }

    /**
     * Listens on every enabled provider, every request.getInterval() ms at most, and passes each
     * location to the callback on the looper (the main looper when null). Asking again with the
     * same callback replaces the earlier request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
            Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each update here carries exactly one location; the fused provider may batch
                // several into one result.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : locationManager.getProviders(true)) {
                // Only the interval reaches the platform here. The request's priority and fastest
                // interval are dropped, unlike the fused provider, which uses both.
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                        looper != null ? looper : Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(listener);
            return Task.forException(e);
        }
        listeners.put(callback, listener);
        return Task.forResult(null);
    }

    /** Stops the updates going to the callback; nothing happens for an unknown callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Task.forResult(null);
    }
}
