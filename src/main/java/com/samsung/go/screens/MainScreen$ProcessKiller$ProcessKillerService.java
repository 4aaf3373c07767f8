package com.samsung.go.screens;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Used to terminate the application after it has been running in the background for more than 5 minutes
 */
public class MainScreen$ProcessKiller$ProcessKillerService extends IntentService {

    public MainScreen$ProcessKiller$ProcessKillerService() {
        // The name is used for the service's worker thread.
        super(MainScreen$ProcessKiller$ProcessKillerService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals("action.KILL_PROCESS")) {
            // The screen is asked to finish first. The kill is posted to the main thread two
            // seconds later, giving it time to finish.
            MainScreen$ProcessKiller.finishScreen();
            new Handler(Looper.getMainLooper()).postDelayed(new KillProcessTask(this), 2000L);
        }
    }
}
