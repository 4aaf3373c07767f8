// Stand-in for obfuscated Play Services LocationClient: hands on to android.location.LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.c;
import com.google.android.gms.common.d;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Location updates come from the network provider and go to the PendingIntent under
 * LocationClient.KEY_LOCATION_CHANGED. Each location is checked against the added geofences; an
 * entry or exit is sent to the geofence PendingIntent with its transition and region ids.
 */
public class g implements LocationListener {
    private final Context context;
    private final c callbacks;
    private final LocationManager manager;
    private boolean connected;
    private PendingIntent updates;
    private PendingIntent transitions;
    private final List<f.Region> regions = new ArrayList<>();
    private final Set<String> inside = new HashSet<>();

    public g(Context context, c callbacks, d failed) {
        this.context = context;
        this.callbacks = callbacks;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** connect */
    public void b() {
        connected = true;
        callbacks.onConnected(null);
    }

    /** isConnected */
    public boolean d() {
        return connected;
    }

    /** last known location */
    public Location a() {
        return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /** requestLocationUpdates */
    public void a(LocationRequest request, PendingIntent intent) {
        updates = intent;
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Math.min(request.interval, request.fastestInterval), request.displacement, this, Looper.getMainLooper());
    }

    /** removeLocationUpdates */
    public void a(PendingIntent intent) {
        updates = null;
        manager.removeUpdates(this);
    }

    /** removeGeofences by PendingIntent */
    public void a(PendingIntent intent, i listener) {
        regions.clear();
        listener.onRemoveGeofencesByPendingIntentResult(0, intent);
    }

    /** addGeofences */
    public void a(List<e> geofences, PendingIntent intent, h listener) {
        transitions = intent;
        String[] ids = new String[geofences.size()];
        for (int n = 0; n < ids.length; n++) {
            regions.add((f.Region) geofences.get(n));
            ids[n] = geofences.get(n).f();
        }
        listener.onAddGeofencesResult(0, ids);
        Location last = a();
        if (last != null) check(last);
    }

    @Override
    public void onLocationChanged(Location location) {
        check(location);
        if (updates != null) send(updates, new Intent().putExtra(LocationClient.KEY_LOCATION_CHANGED, location));
    }

    private void check(Location location) {
        ArrayList<String> entered = new ArrayList<>();
        ArrayList<String> exited = new ArrayList<>();
        float[] distance = new float[1];
        for (f.Region region : regions) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), region.latitude, region.longitude, distance);
            boolean in = distance[0] <= region.radius;
            if (in && inside.add(region.id)) entered.add(region.id);
            if (!in && inside.remove(region.id)) exited.add(region.id);
        }
        if (!entered.isEmpty()) transition(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
        if (!exited.isEmpty()) transition(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
    }

    private void transition(int type, ArrayList<String> ids) {
        send(transitions, new Intent().putExtra(LocationClient.EXTRA_TRANSITION, type).putStringArrayListExtra(LocationClient.EXTRA_IDS, ids));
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
