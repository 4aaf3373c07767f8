/*
 * Invisible, short-lived activity for incoming URI intents: when the data URI's scheme equals the
 * calendar_uri_scheme string resource, the URI goes to a CalendarUriHandler, and the activity
 * finishes within onCreate. Its start and stop are still reported to ActivityTracker.
 */
package com.samsung.go.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.go.R;
import com.samsung.go.tracking.ActivityTracker;

public class AuxScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);

        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();

            if (uri != null && uri.getScheme().equals(getString(R.string.calendar_uri_scheme))) {
                CalendarUriHandler handler = new CalendarUriHandler(this);
                handler.handleUri(uri);
            }
        }

        // Runs whether or not a URI was handled, so the screen never stays open.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.activityStopped(this);
    }
}
