/*
 * One inbox entry parsed from a JSON object, with its read mark kept in the default preferences so
 * it survives restarts.
 */
package com.samsung.go.model.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.util.Calendar;

/** An inbox item; its read state is kept in the preferences under "read." + id. */
public class NotificationItem {
    public final String id, title;
    private final long start, end;
    private final SharedPreferences preferences;

    NotificationItem(Context context, JSONObject item) {
        // optString and optLong do not throw, so a missing field becomes an empty string or 0.
        id = item.optString("id");
        title = item.optString("title");
        start = item.optLong("start");
        end = item.optLong("end");
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isRead() {
        // Items with the same id share one read flag.
        return preferences.getBoolean("read." + id, false);
    }

    public void markRead() {
        preferences.edit().putBoolean("read." + id, true).apply();
    }

    public boolean isActiveAt(Calendar time) {
        // Start is inclusive and end exclusive, both in epoch milliseconds. For example, start
        // 1000 and end 2000 make 1999 active but not 2000; an item missing both fields gets 0 and
        // 0 and is never active.
        return start <= time.getTimeInMillis() && time.getTimeInMillis() < end;
    }
}
