/*
 * Loads the given HTML into the ad's WebView with the supplied history URL; unlike the ad load, a
 * null webViewBaseURL is passed on as is, with no fallback to the ad server URL.
 */
package com.evvario.mraid.adview;

class AdViewCoreLoadDataRunnable implements Runnable {

	private final AdViewCore adViewCore;
	private final String data;
	private final String historyUrl;

	AdViewCoreLoadDataRunnable(AdViewCore adViewCore, String data, String historyUrl) {
		this.adViewCore = adViewCore;
		this.data = data;
		this.historyUrl = historyUrl;
	}

	@Override
	public void run() {
		adViewCore.view.loadDataWithBaseURL(adViewCore.webViewBaseURL, data, "text/html", "UTF-8", historyUrl);
	}



}
