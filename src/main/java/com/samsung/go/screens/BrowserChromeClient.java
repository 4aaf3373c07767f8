/*
 * Forwards the WebView's load progress to the slide-in browser's progress bar.
 */
package com.samsung.go.screens;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Moves the browser's progress bar with the page load. */
public class BrowserChromeClient extends WebChromeClient {

    private final SlideInBrowser browser;

    public BrowserChromeClient(SlideInBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress runs from 0 to 100, matching a bar left at the default maximum of 100.
        browser.progressBar.setProgress(newProgress);
    }
}
