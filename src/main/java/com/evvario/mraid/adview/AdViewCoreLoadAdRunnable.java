/*
 * Shows a downloaded ad by loading its HTML into the WebView, then handling the overlay and
 * interstitial types. It applies a height reported by the ad server, signals the download listener
 * and makes the ad visible. A final requestLayout is posted to the ad view, so it runs after the
 * changes made here.
 */
package com.evvario.mraid.adview;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

class AdViewCoreLoadAdRunnable implements Runnable {
	
	final AdViewCore adViewCore;
	private final String dataOut;
	private final AdServerResponse.AdConfig config;

	AdViewCoreLoadAdRunnable(AdViewCore adViewCore, String dataOut, AdServerResponse.AdConfig config) {
		this.adViewCore = adViewCore;
		this.dataOut = dataOut;
		this.config = config;
	}

	@Override
	public void run() {
		String adtype = adViewCore.getAdtype();
		// When AdViewCore has no ad type, the instance is cast to AdView and its MADS type is
		// used; the later equalsIgnoreCase calls need a non-null value.
		if (adtype == null) {
			AdView adView = (AdView) adViewCore;
			adtype = adView.getMadsAdType();
		}
		
		
		

		// If no base URL is set, fall back to the ad server URL
		String baseUrl;
		if (adViewCore.webViewBaseURL == null) {
			baseUrl = adViewCore.getAdserverURL();
		} else {
			baseUrl = adViewCore.webViewBaseURL;
		}
		
        adViewCore.view.loadDataWithBaseURL(baseUrl, dataOut, "text/html", "UTF-8", null);
		
        // Types are matched without regard to case, so "Overlay" and "INTERSTITIAL" select the
        // same branches; any other type simply stays inline.
        if (adtype.equalsIgnoreCase("overlay")) {
        	adViewCore.injectOverlayView();
        } else if (adtype.equalsIgnoreCase("interstitial")) {
        	AdView adView = (AdView) adViewCore;
        	adView.showInterstitial();

        }
        
        // Interstitials keep their size. For other ads the server height is applied only when the
        // WebView is attached and the config carries a height; for example, 50 sets the layout
        // height to 50 with no density scaling.
        if (config != null  && !adtype.equalsIgnoreCase("interstitial")) {
	        if (adViewCore.view.getParent() != null) {
	        	
	        	if (config != null && config.getSize() != null && config.getSize().getHeight() != null) {
	                ViewGroup.LayoutParams params = adViewCore.getLayoutParams();
	                Log.i("MRAID","Ad server reported height of: " + config.getSize().getHeight());
	                params.height = config.getSize().getHeight();
	                adViewCore.setLayoutParams(params);
	        	}

	        }

        }
        
        if (adViewCore.adDownload != null) {
        	adViewCore.adDownload.end(adViewCore);
        }
        
        adViewCore.setVisibility(View.VISIBLE);
        adViewCore.post(new AdViewCoreLayoutRunnable(this));
	}
	
	






}
