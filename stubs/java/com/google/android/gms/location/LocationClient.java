// Stand-in for Play Services LocationClient's statics: the extras that the location client (g) sets.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";
    static final String EXTRA_TRANSITION = "com.google.android.location.TRANSITION";
    static final String EXTRA_IDS = "com.google.android.location.GEOFENCES";

    private LocationClient() {
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        List<Geofence> geofences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        for (String id : ids == null ? new ArrayList<String>() : ids) {
            geofences.add((Geofence) new f().a(id).a());
        }
        return geofences;
    }
}
