/*
 * Wraps the AdViewCore's adDownload listener so that download events also drive the ad view. end,
 * and an error with no campaignId, start the view's timer after notifying the listener; an error
 * with a campaignId set restarts that campaign instead of reaching the listener. begin and noad
 * only pass the event on, and every such call is skipped when adDownload is null.
 */
package com.evvario.mraid.adview;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

class AdViewCore$InterceptOnAdDownload implements AdViewCore$OnAdDownload {
	private Context context;
	private WebView view;
	int childCount;
	String campaignId;
	
	public AdViewCore$InterceptOnAdDownload(AdViewCore viewcore, Context context, WebView wv) {
		this.adViewCore = viewcore;
		campaignId = null;
		this.context = context;
		this.view = wv;
		childCount = wv.getChildCount();
	}

	public void begin(AdViewCore adviewcore) {
		if (this.adViewCore.adDownload != null)
			this.adViewCore.adDownload.begin(adviewcore);
	}

	public void end(AdViewCore adviewcore) {
		// The view's content is reloaded through loadWebViewContent before the listener hears of
		// the end.
		this.adViewCore.loadWebViewContent(null, "", null);
		if (this.adViewCore.adDownload != null)
			this.adViewCore.adDownload.end(adviewcore);
		
		//Ad downloaded; now start the timer
		this.adViewCore.StartTimer(context, view);
	}

	public void error(AdViewCore adviewcore, String message) {
		if(campaignId != null)
		{
			this.adViewCore.RestartExcampaings(campaignId, context, view);
			
		}
		else
		{
			if (this.adViewCore.adDownload != null)
				this.adViewCore.adDownload.error(adviewcore, message);
			
			this.adViewCore.StartTimer(context, view);
		}
	}

	public void noad(AdViewCore adviewcore) {
		Log.w("MRAID", "Server didn't return ad");
		if (this.adViewCore.adDownload != null)
			this.adViewCore.adDownload.noad(adviewcore);
	}

	final AdViewCore adViewCore;
}
