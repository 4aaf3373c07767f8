/*
 * Click handler that moves the slide-in browser's WebView one step back in its history.
 */
package com.samsung.go.screens;

import android.view.View;

/** The browser's back button. */
public class BackClickListener implements View.OnClickListener {

    private final SlideInBrowser browser;

    public BackClickListener(SlideInBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        // BrowserWebViewClient enables this button only while canGoBack holds.
        browser.webView.goBack();
    }
}
