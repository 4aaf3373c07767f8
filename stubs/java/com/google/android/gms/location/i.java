// Stand-in for obfuscated Play Services OnRemoveGeofencesResultListener.
package com.google.android.gms.location;

import android.app.PendingIntent;

public interface i {
    void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);

    void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);
}
