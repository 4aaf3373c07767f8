package com.samsung.util.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Facts about the device the app runs on. */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** A random id made on first use and kept in the app's preferences: this install's device id. */
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
