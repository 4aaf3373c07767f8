/*
 * Thin wrapper that sends info-level messages to the Android log.
 */
package com.samsung.go;

import android.util.Log;

/** The app's log. */
public final class Log2 {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
