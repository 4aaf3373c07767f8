// Stand-in for Play Services LocationRequest (obfuscated setters): interval, fastest interval, priority, displacement.
package com.google.android.gms.location;

public class LocationRequest {
    long interval;
    long fastestInterval;
    float displacement;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest b(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }

    public LocationRequest a(int priority) {
        return this;
    }

    public LocationRequest a(float displacement) {
        this.displacement = displacement;
        return this;
    }
}
