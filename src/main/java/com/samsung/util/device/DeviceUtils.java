/*
 * Static helpers for device facts: a per-install id, tablet and natural-orientation checks, raw
 * resource text, and the build's brand and model. Only getDeviceId writes state, to the private
 * device preferences file.
 */
package com.samsung.util.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.UUID;

/** Facts about the device the app runs on. */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** A random id made on first use and kept in the app's preferences: this install's device id. */
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        // The first call stores a random UUID with apply, which writes asynchronously; later calls
        // read it back, so the id lasts until the app's data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }

    /** A screen whose smallest width is at least 600 dp. */
    public static boolean isTablet(Context context) {
        // A smallest width of 360 dp returns false; 600 dp or more returns true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** True when the device's natural orientation (rotation 0) is landscape. */
    public static boolean isLandscapeDevice(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        // Landscape at rotation 0 gives true, as does portrait at rotation 90; landscape at
        // rotation 90 gives false.
        return landscape != turned;
    }

    public static String readRawResource(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId);
                Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // stream; an empty resource gives an empty string.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            // An IOException, which here can only come from closing, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String getBrand(Context context) {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
