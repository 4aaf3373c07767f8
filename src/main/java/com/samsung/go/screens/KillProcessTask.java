/*
 * Runnable that ends the app's own process the moment it runs, skipping the normal lifecycle
 * callbacks.
 */
package com.samsung.go.screens;

import android.content.Context;
import android.os.Process;

/** Kills the app's process. */
public class KillProcessTask implements Runnable {

    public KillProcessTask(Context context) {
    }

    @Override
    public void run() {
        Process.killProcess(Process.myPid());
    }
}
