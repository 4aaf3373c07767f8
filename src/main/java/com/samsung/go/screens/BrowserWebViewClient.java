/*
 * Steers navigation inside the slide-in browser. Web links stay in the WebView, while other
 * schemes go out as a view intent; page start and finish toggle the progress bar and the history
 * buttons. After each page finishes loading, it loads the script from
 * SlideInBrowser.getExternalLinkScript into the page.
 */
package com.samsung.go.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads http(s) links in the browser panel and hands any other scheme to the app that views it.
 * Shows the progress bar while a page loads and enables back and forward by the history.
 */
public class BrowserWebViewClient extends WebViewClient {

    private final SlideInBrowser browser;

    public BrowserWebViewClient(SlideInBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        // The scheme comparison ignores case; a URL without a scheme gives null, which fails both
        // checks and takes the intent path.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            view.loadUrl(url);
        } else {
            try {
                browser.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // When no app handles the scheme, the failure is only printed and the click does
                // nothing.
                e.printStackTrace();
            }
        }
        // Returning true tells the WebView this client handled the URL, so web links load only
        // through the explicit loadUrl above.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        browser.progressBar.setVisibility(View.VISIBLE);
        updateButtons(view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        browser.progressBar.setVisibility(View.GONE);
        updateButtons(view);
        view.loadUrl(SlideInBrowser.getExternalLinkScript(browser.getContext()));
    }

    private void updateButtons(WebView view) {
        // The buttons are refreshed on both start and finish, so they follow the history from the
        // moment navigation begins.
        browser.backButton.setEnabled(view.canGoBack());
        browser.forwardButton.setEnabled(view.canGoForward());
    }
}
