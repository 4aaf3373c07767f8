// Stand-in for Play Services Geofence: the transition types; the same geofence as e.
package com.google.android.gms.location;

public interface Geofence extends e {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
}
