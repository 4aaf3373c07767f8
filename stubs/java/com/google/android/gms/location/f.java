// Stand-in for obfuscated Play Services Geofence.Builder.
package com.google.android.gms.location;

public class f {
    private double latitude;
    private double longitude;
    private float radius;
    private String id;

    public f a(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        return this;
    }

    public f a(String requestId) {
        id = requestId;
        return this;
    }

    public f a(int transitionTypes) {
        return this;
    }

    public f a(long expiration) {
        return this;
    }

    public e a() {
        return new Region(id, latitude, longitude, radius);
    }

    /** A circular region; the location client checks each location against it. */
    static final class Region implements Geofence {
        final String id;
        final double latitude;
        final double longitude;
        final float radius;

        Region(String id, double latitude, double longitude, float radius) {
            this.id = id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }

        @Override
        public String f() {
            return id;
        }
    }
}
