/*
 * Does an HTTP GET of a feed url and returns the whole body as a UTF-8 string. fetch can append
 * the newest last-known location across enabled providers, turns any status but 200 into an
 * IOException and disconnects in every case. The static read serves any stream.
 */
package com.samsung.go.widget;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.samsung.go.Log2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a feed document over HTTP, with the last known location as query parameters if asked. */
public class FeedFetcher {
    private final Context context;

    public FeedFetcher(Context context) {
        this.context = context;
    }

    public String fetch(String url, boolean located) throws IOException {
        Location at = located ? lastLocation() : null;
        if (at != null)
            url += (url.contains("?") ? "&" : "?") + "latitude=" + at.getLatitude() + "&longitude=" + at.getLongitude();
        Log2.info("FeedFetcher", "GET " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            // try-with-resources closes the stream before the finally block disconnects.
            try (InputStream in = connection.getInputStream()) {
                return read(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies up to 8192 bytes per read for as long as read returns a positive count.
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        return body.toString("UTF-8");
    }

    private Location lastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Only enabled providers are asked; the fix with the greatest getTime wins, and null is
        // returned when no provider has one.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
        }
        return last;
    }
}
