/*
 * Builds ad server requests for an AdViewCore with a fixed server URL: getAdserverURL always
 * returns the same constant, and setAdserverURL ignores its argument.
 */
package com.evvario.mraid.adview;

import android.content.Context;

class DefaultAdServerRequest extends AdServerRequest {
	
	private final AdViewCore adViewCore;

	DefaultAdServerRequest(AdViewCore adViewCore, Context c) {
		super(c);
		this.adViewCore = adViewCore;
	}

	public String getAdserverURL() {
		return "http://eu2.ads.example/req/";
	}

	public void setAdserverURL(String url) {
		// Do nothing
	}

}
