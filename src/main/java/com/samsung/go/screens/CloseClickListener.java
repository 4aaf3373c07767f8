/*
 * Click handler that closes the slide-in browser, leaving the closing itself to
 * SlideInBrowser.close.
 */
package com.samsung.go.screens;

import android.view.View;

/** The browser's close button. */
public class CloseClickListener implements View.OnClickListener {

    private final SlideInBrowser browser;

    public CloseClickListener(SlideInBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        browser.close();
    }
}
