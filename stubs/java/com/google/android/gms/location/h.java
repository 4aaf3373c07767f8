// Stand-in for obfuscated Play Services OnAddGeofencesResultListener.
package com.google.android.gms.location;

public interface h {
    void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
}
