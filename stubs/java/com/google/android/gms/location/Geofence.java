// Stand-in for Play Services Geofence: the request id, the transition types and its Builder.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    class Builder {
        private double latitude;
        private double longitude;
        private float radius;
        private String id;

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setRequestId(String requestId) {
            id = requestId;
            return this;
        }

        /**
         * Ignored here, so every region reports both entries and exits, whatever types are given.
         */
        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Builder setExpirationDuration(long expiration) {
            return this;
        }

        /**
         * Unset fields are not checked here, whereas the library throws when they are missing.
         */
        public Geofence build() {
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
            public String getRequestId() {
                return id;
            }
        }
    }
}
