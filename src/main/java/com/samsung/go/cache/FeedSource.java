/*
 * Thin front over FeedCache for group documents, combined with a location listener that start
 * registers with every enabled provider and stop removes. Fetching and listening are independent:
 * get works whether or not start has been called.
 */
package com.samsung.go.cache;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.samsung.go.data.feeds.groups.FeedGroup;

import java.io.IOException;

/**
 * The documents of the feed groups. Between start and stop it listens for location, which keeps the
 * last known location that located fetches carry current.
 */
public class FeedSource implements LocationListener {
    private final FeedCache cache;

    public FeedSource(FeedCache cache) {
        this.cache = cache;
    }

    public String get(FeedGroup group) throws IOException {
        return cache.get(group);
    }

    public void start(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only providers enabled at start time are asked, because onProviderEnabled adds none
        // later. Zero time and zero distance request updates as often as the provider gives them,
        // delivered on the main looper.
        for (String provider : manager.getProviders(true))
            manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
    }

    public void stop(Context context) {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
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
