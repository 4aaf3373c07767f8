/*
 * Background thread that waits the given number of seconds and then posts a runnable to the
 * handler that hides the close button. With a null handler, it does nothing. Seconds are turned
 * into milliseconds as an int. A null or negative result makes the call inside the try fail, so
 * the hide is posted at once.
 */
package com.evvario.mraid.adview;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

public class CloseVisibilityTimer extends Thread {

    private Handler handler;
    private Integer autoCloseInterstitialTime;
    final Button button;

    public CloseVisibilityTimer(Handler handler,
            Integer autoCloseInterstitialTime, Button closeButton) {
        this.handler = handler;
        this.autoCloseInterstitialTime = autoCloseInterstitialTime;
        this.button = closeButton;
    }

    public void run() {
        if (handler != null) {
            try {
                // For example, 3 becomes 3000 ms. An interrupt or any other exception ends the
                // wait early without being reported.
                Thread.sleep(autoCloseInterstitialTime.intValue() * 1000);
            } catch (Exception ex) {
            }
            
            // The hide is posted to the handler because views must be changed from the handler's
            // thread, not from this one.
            handler.post(new HideButtonRunnable(this));
        }
    }

    static class HideButtonRunnable implements Runnable {
        final CloseVisibilityTimer timer;

        HideButtonRunnable(CloseVisibilityTimer timer) {
            this.timer = timer;
        }

        public void run() {
            // Only the visibility of the button changes; the ad stays open.
            timer.button.setVisibility(View.INVISIBLE);
        }
    }
}
