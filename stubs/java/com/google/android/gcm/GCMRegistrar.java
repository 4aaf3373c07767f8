// Stand-in for the GCM client library's GCMRegistrar (push transport): makes registration ids locally.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * register hands the app a locally made registration id through the REGISTRATION broadcast a
 * device would see; unregister sends the "unregistered" one. The id is kept in preferences.
 */
public final class GCMRegistrar {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private GCMRegistrar() {
    }

    /**
     * Does nothing here, whereas the library throws UnsupportedOperationException when the device
     * cannot use GCM.
     */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        send(context, new Intent(REGISTRATION).putExtra("registration_id", "gcm-" + UUID.randomUUID()));
    }

    public static void unregister(Context context) {
        send(context, new Intent(REGISTRATION).putExtra("unregistered", context.getPackageName()));
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        // Always false here, whereas the library returns the flag saved by setRegisteredOnServer.
        return false;
    }

    static void setRegistrationId(Context context, String id) {
        prefs(context).edit().putString("regId", id).commit();
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
