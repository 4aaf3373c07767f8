package com.evvario.mraid.adview;

import android.view.View;

class CloseVisibilityTimer$1 implements Runnable {
    final CloseVisibilityTimer timer;
    
    CloseVisibilityTimer$1(CloseVisibilityTimer timer) {
        this.timer = timer;
    }
    
    /**
     * Hides the close button once the auto-close delay has passed.
     */
    public void run() {
        timer.button.setVisibility(View.INVISIBLE);
    }
}
