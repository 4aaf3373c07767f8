/*
 * Animator callback that starts loading the URI only after the browser's slide-in animation ends.
 */
package com.samsung.go.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Loads the URI once the browser has slid in. */
public class SlideInListener extends AnimatorListenerAdapter {

    private final SlideInBrowser browser;
    private final String uri;

    public SlideInListener(SlideInBrowser browser, String uri) {
        this.browser = browser;
        this.uri = uri;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The load goes through shouldOverrideUrlLoading, so non-web schemes go to an outside app
        // instead of the WebView.
        browser.webViewClient.shouldOverrideUrlLoading(browser.webView, uri);
    }
}
