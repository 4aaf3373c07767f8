/*
 * Application subclass that builds and owns the app's shared objects: settings, feed groups,
 * widget state, the cleaner, the sync observable, the model and the tracker. Any code reaches them
 * through Go.get(context), which casts the application context, so that call works only while this
 * class is the process's Application. On creation it launches the push SDK and enables
 * notifications when the user's setting allows.
 */
package com.samsung.go;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.samsung.go.cache.DataCleaner;
import com.samsung.go.data.AppSettings;
import com.samsung.go.data.feeds.Feeds;
import com.samsung.go.data.feeds.WidgetFeeds;
import com.samsung.go.model.Model;
import com.samsung.go.notificare.IntentReceiver;
import com.samsung.go.tracking.Tracker;
import com.samsung.go.widget.WidgetState;

import re.notifica.Notificare;

/** The application: one instance per process, reached from any context. */
public class Go extends Application {
    /**
     * Field initializers run in the constructor, before the base context is attached, so these
     * constructors should only keep the reference, as AppSettings, DataCleaner and Model do.
     */
    public final AppSettings settings = new AppSettings(this);
    public final Feeds feeds = new Feeds();
    public final WidgetFeeds widgetFeeds = new WidgetFeeds();
    public final WidgetState widgetState = new WidgetState(this);
    public final DataCleaner dataCleaner = new DataCleaner(this);
    public final FeedSync feedSync = new FeedSync();
    public final Model model = new Model(this);
    public final Tracker tracker = new Tracker();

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
        // The preference is read at launch and defaults to on; when it is off, the SDK is still
        // launched but notifications are not enabled here.
        if (settings.notifications.isEnabled()) {
            Notificare.shared().enableNotifications();
        }
    }

    /** The typeface of the app's popup texts. */
    public Typeface getTypeface() {
        return Typeface.SANS_SERIF;
    }

    /**
     * Any Activity, Service or receiver context leads to this same instance.
     */
    public static Go get(Context context) {
        return (Go) context.getApplicationContext();
    }
}
