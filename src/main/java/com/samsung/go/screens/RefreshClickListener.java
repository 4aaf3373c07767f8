/*
 * Click handler that reloads the slide-in browser's current page, which onPageStarted then reports
 * with the progress bar.
 */
package com.samsung.go.screens;

import android.view.View;

/** The browser's refresh button. */
public class RefreshClickListener implements View.OnClickListener {

    private final SlideInBrowser browser;

    public RefreshClickListener(SlideInBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        browser.webView.reload();
    }
}
