/*
 * Turns each tracking call into one info log line, prefixed event or page; trackQuickStart is
 * trackEvent with the fixed name quick_start.
 */
package com.samsung.go.tracking;

import android.content.Context;

import com.samsung.go.Log2;

/** Writes each tracked event and page to the log. */
public class Tracker {
    private static final String TAG = "Tracker";

    public void trackEvent(Context context, String event) {
        Log2.info(TAG, "event " + event);
    }

    public void trackPage(Context context, String uri) {
        Log2.info(TAG, "page " + uri);
    }

    public void trackQuickStart(Context context) {
        trackEvent(context, "quick_start");
    }
}
