/*
 * Opens the system calendar's new-event screen, prefilled from the query parameters of a URI.
 */
package com.samsung.go.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Turns a calendar-scheme URI (title, begin, end, location and description as query parameters,
 * times in ms) into an insert of a calendar event.
 */
public class CalendarUriHandler {

    private final Activity activity;

    public CalendarUriHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleUri(Uri uri) {
        // The text parameters are passed even when absent, as null extras.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, uri.getQueryParameter("title"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, uri.getQueryParameter("location"))
                .putExtra(CalendarContract.Events.DESCRIPTION, uri.getQueryParameter("description"));
        String begin = uri.getQueryParameter("begin");
        String end = uri.getQueryParameter("end");
        // Times are optional, but a non-numeric value throws NumberFormatException before any
        // screen opens.
        if (begin != null) intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Long.parseLong(begin));
        if (end != null) intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Long.parseLong(end));
        // If no app handles calendar inserts, this throws ActivityNotFoundException, which is not
        // caught here.
        activity.startActivity(intent);
    }
}
