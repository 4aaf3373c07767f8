package com.samsung.go;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.samsung.go.notificare.IntentReceiver;

import re.notifica.Notificare;

/** The application: one instance per process, reached from any context. */
public class Go extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        launchPushNotifications();
    }

    /** Launches the push SDK with the app's receiver and preferences; registers while notifications are on. */
    private void launchPushNotifications() {
        Notificare.shared().launch(this);
        Notificare.shared().setIntentReceiver(IntentReceiver.class);
        Notificare.shared().setUserPreferencesResource(R.xml.preferences);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications", true)) {
            Notificare.shared().enableNotifications();
        }
    }

    public static Go get(Context context) {
        return (Go) context.getApplicationContext();
    }

    public static Go getInstance(Context context) {
        return get(context);
    }
}
