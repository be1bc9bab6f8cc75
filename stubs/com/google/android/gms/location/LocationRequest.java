// Stand-in for Google Play services' LocationRequest: how often location updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private long interval = 3600000;
    private long fastestInterval = 600000;

    public LocationRequest() {
    }

    public LocationRequest setPriority(int priority) {
        // No check here; the real setter throws IllegalArgumentException for an unknown priority.
        this.priority = priority;
        return this;
    }

    /** The wanted time between updates, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
