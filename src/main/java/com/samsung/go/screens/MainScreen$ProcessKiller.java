package com.samsung.go.screens;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class MainScreen$ProcessKiller {

    private final AlarmManager alarmManager;
    private final PendingIntent killIntent;
    /**
     * Static so the service can reach the screen without a reference to this object. The weak
     * reference does not keep the screen alive, and each new MainScreen replaces it.
     */
    private static WeakReference<MainScreen> screenRef = null;

    public MainScreen$ProcessKiller(MainScreen screen) {
        screenRef = new WeakReference<MainScreen>(screen);
        alarmManager = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // The same component, action and request code 0 yield a matching PendingIntent each time,
        // so cancel matches the alarm that set scheduled.
        killIntent = PendingIntent.getService(screen, 0, new Intent(screen, MainScreen$ProcessKiller$ProcessKillerService.class).setAction("action.KILL_PROCESS"), 0);
        cancelKill();
    }

    public void scheduleKill() {
        // RTC does not wake the device. 300000 ms is five minutes. Setting the alarm again with
        // the same intent replaces the earlier one.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 300000L, killIntent);
    }

    public void cancelKill() {
        alarmManager.cancel(killIntent);
    }

    public static void finishScreen() {
        if (screenRef != null) {
            MainScreen screen = screenRef.get();
            if (screen != null) {
                screen.finish();
            }
        }
    }
}
