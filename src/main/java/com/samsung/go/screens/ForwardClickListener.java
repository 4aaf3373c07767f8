/*
 * Click handler that moves the slide-in browser's WebView one page forward; BrowserWebViewClient
 * enables it only while canGoForward holds.
 */
package com.samsung.go.screens;

import android.view.View;

/** The browser's forward button. */
public class ForwardClickListener implements View.OnClickListener {

    private final SlideInBrowser browser;

    public ForwardClickListener(SlideInBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        browser.webView.goForward();
    }
}
