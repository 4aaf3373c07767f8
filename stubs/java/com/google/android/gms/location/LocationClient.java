// Stand-in for Play Services LocationClient: hands on to android.location.LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Location updates come from the network provider and go to the PendingIntent under
 * KEY_LOCATION_CHANGED. Each location is checked against the added geofences; an entry or exit is
 * sent to the geofence PendingIntent with its transition and region ids.
 */
public class LocationClient implements GooglePlayServicesClient, LocationListener {
    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";
    static final String EXTRA_TRANSITION = "com.google.android.location.TRANSITION";
    static final String EXTRA_IDS = "com.google.android.location.GEOFENCES";

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);

        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final LocationManager manager;
    private boolean connected;
    private PendingIntent updates;
    private PendingIntent transitions;
    private final List<Geofence.Builder.Region> regions = new ArrayList<>();
    private final Set<String> inside = new HashSet<>();

    /**
     * The failure listener is kept nowhere and never called here.
     */
    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
        this.context = context;
        this.callbacks = callbacks;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    /**
     * Each geofence returned here carries only its request id, rebuilt from the intent's id list.
     */
    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        List<Geofence> geofences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        for (String id : ids == null ? new ArrayList<String>() : ids) {
            geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return geofences;
    }

    /**
     * Calls onConnected at once on the caller's thread with a null bundle, whereas the library
     * connects asynchronously.
     */
    public void connect() {
        connected = true;
        callbacks.onConnected(null);
    }

    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Ignores the priority and always uses the network provider, with the shorter of the two
     * intervals as the minimum time between updates.
     */
    public void requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        updates = intent;
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Math.min(request.interval, request.fastestInterval), request.displacement, this, Looper.getMainLooper());
    }

    public void removeLocationUpdates(PendingIntent intent) {
        updates = null;
        manager.removeUpdates(this);
    }

    /**
     * Drops every region whatever intent is given, and reports success at once.
     */
    public void removeGeofences(PendingIntent intent, OnRemoveGeofencesResultListener listener) {
        regions.clear();
        listener.onRemoveGeofencesByPendingIntentResult(0, intent);
    }

    public void addGeofences(List<Geofence> geofences, PendingIntent intent, OnAddGeofencesResultListener listener) {
        transitions = intent;
        String[] ids = new String[geofences.size()];
        for (int n = 0; n < ids.length; n++) {
            regions.add((Geofence.Builder.Region) geofences.get(n));
            ids[n] = geofences.get(n).getRequestId();
        }
        listener.onAddGeofencesResult(0, ids);
        Location last = getLastLocation();
        if (last != null) check(last);
    }

    @Override
    public void onLocationChanged(Location location) {
        check(location);
        if (updates != null) send(updates, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
    }

    private void check(Location location) {
        ArrayList<String> entered = new ArrayList<>();
        ArrayList<String> exited = new ArrayList<>();
        float[] distance = new float[1];
        for (Geofence.Builder.Region region : regions) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), region.latitude, region.longitude, distance);
            boolean in = distance[0] <= region.radius;
            if (in && inside.add(region.id)) entered.add(region.id);
            if (!in && inside.remove(region.id)) exited.add(region.id);
        }
        if (!entered.isEmpty()) transition(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
        if (!exited.isEmpty()) transition(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
    }

    private void transition(int type, ArrayList<String> ids) {
        send(transitions, new Intent().putExtra(EXTRA_TRANSITION, type).putStringArrayListExtra(EXTRA_IDS, ids));
    }

    private void send(PendingIntent target, Intent fillIn) {
        try {
            target.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
