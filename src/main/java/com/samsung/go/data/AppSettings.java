/*
 * Typed accessors over the default SharedPreferences: boolean flags, the package version code,
 * timestamps of the last networked update, and the chosen language and region. Each accessor keeps
 * only its context and key and reads preferences on every call, so values changed elsewhere, such
 * as on the preferences screen, are seen at once. Writes use apply, which reaches disk
 * asynchronously but is visible in memory right away.
 */
package com.samsung.go.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.samsung.util.loader.FeedLoader;

/** The app's settings, kept in the default SharedPreferences that the user preferences screen edits. */
public class AppSettings {
    public final Flag location, notifications;
    public final Version version;
    /**
     * Two separate keys, so the app and the widget each track their own last refresh.
     */
    public final UpdateTime mainUpdate, widgetUpdate;
    public final LocaleSettings localeSettings;

    public AppSettings(Context context) {
        location = new Flag(context, "location", false);
        notifications = new Flag(context, "notifications", true);
        version = new Version(context);
        mainUpdate = new UpdateTime(context, "mainUpdate");
        localeSettings = new LocaleSettings(context);
        widgetUpdate = new UpdateTime(context, "widgetUpdate");
    }

    /**
     * All settings share this one file, so the keys used by the classes below must be unique
     * across all of them.
     */
    static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Boolean preference with a fixed key and default; the default is returned until the key is
     * first written.
     */
    public static class Flag {
        private final Context context;
        private final String key;
        private final boolean byDefault;

        Flag(Context context, String key, boolean byDefault) {
            this.context = context;
            this.key = key;
            this.byDefault = byDefault;
        }

        public boolean isEnabled() {
            return preferences(context).getBoolean(key, byDefault);
        }
    }

    /** The app's versionCode. */
    public static class Version {
        private final Context context;

        Version(Context context) {
            this.context = context;
        }

        public int get() {
            try {
                // A failed package lookup yields version 0.
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }
    }

    /** The time of the last update that ran with a network. */
    public static class UpdateTime {
        private final Context context;
        private final String key;

        UpdateTime(Context context, String key) {
            this.context = context;
            this.key = key;
        }

        /**
         * Returns 0 until the first networked update, and again after reset removes the key.
         */
        public long getLastTime() {
            return preferences(context).getLong(key, 0);
        }

        public void update(FeedLoader loader) {
            // A timestamp is written only when the loader reports it is available, so an offline
            // run leaves the last time unchanged.
            if (loader.isAvailable())
                preferences(context).edit().putLong(key, System.currentTimeMillis()).apply();
        }

        public void reset() {
            preferences(context).edit().remove(key).apply();
        }
    }

    /** The language and region the user chose, as indexes into SettingLabels' codes. */
    public static class LocaleSettings {
        private final Context context;

        LocaleSettings(Context context) {
            this.context = context;
        }

        public int getLanguageIndex() {
            return indexOf(SettingLabels.LANGUAGE_CODES, "language");
        }

        public int getRegionIndex() {
            return indexOf(SettingLabels.REGION_CODES, "region");
        }

        /** Each region has its own disclaimer: modes 1 to 4 follow the region codes. */
        public int getDisclaimerMode() {
            // Example: a stored region of BE is index 1, giving mode 2; a missing or unknown code
            // gives index 0 and mode 1.
            return getRegionIndex() + 1;
        }

        private int indexOf(String[] codes, String key) {
            // A missing key falls back to the first code, and a stored code not in the list gives
            // -1 from indexOf, which max lifts to 0. The result is therefore always a valid index,
            // provided the array is non-empty.
            return Math.max(0, java.util.Arrays.asList(codes).indexOf(preferences(context).getString(key, codes[0])));
        }
    }
}
