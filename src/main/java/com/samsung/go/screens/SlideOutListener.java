/*
 * Animator callback that runs once the browser's slide-out animation ends.
 */
package com.samsung.go.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Hides the browser and empties its page once it has slid out. */
public class SlideOutListener extends AnimatorListenerAdapter {

    private final SlideInBrowser browser;

    public SlideOutListener(SlideInBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        browser.setVisibility(View.GONE);
        // Leaves the WebView on an empty page, so the previous page does not appear on the next
        // slide-in.
        browser.webView.loadUrl("about:blank");
    }
}
