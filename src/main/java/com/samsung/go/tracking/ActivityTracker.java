/*
 * Static hooks for an activity's start and stop, each forwarding to the shared SDK instance's
 * event logger.
 */
package com.samsung.go.tracking;

import android.app.Activity;

import re.notifica.Notificare;

/** Starts and ends the push SDK's event-logger session with a screen. */
public class ActivityTracker {

    public static void activityStarted(Activity activity) {
        Notificare.shared().getEventLogger().logStartSession();
    }

    public static void activityStopped(Activity activity) {
        Notificare.shared().getEventLogger().logEndSession();
    }
}
