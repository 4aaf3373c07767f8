/*
 * Deferred layout step across two AdViewCore references: the first supplies the state check, the
 * layout params and the pending request, while the second receives the params and the relayout
 * request.
 */
package com.evvario.mraid.adview;

import android.view.ViewGroup;

import com.evvario.mraid.interfaces.AdViewCoreInterface.ViewState;

/**
 * Runs only while the view is EXPANDED: stretches the view to fill its parent and records the
 * requested size on the pending ad request.
 */
class AdViewCoreExpandedLayoutRunnable implements Runnable {
	final int width;
	final int height;

	AdViewCoreExpandedLayoutRunnable(AdViewCore viewcore, AdViewCore adviewcore, int newWidth, int newHeight) {
		this.adViewCore = viewcore;
		this.adView = adviewcore;
		this.width = newWidth;
		this.height = newHeight;
	}

	public void run() {
		// The state is checked when the task runs, not when it is built, so a view that left
		// EXPANDED in the meantime is left untouched.
		if (this.adViewCore.mViewState == ViewState.EXPANDED) {
			ViewGroup.LayoutParams layoutparams = this.adViewCore
					.getLayoutParams();
			// Width and height go only into the ad request, never into these layout params.
			layoutparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			this.adView.setLayoutParams(layoutparams);
			this.adView.requestLayout();
			// Without a pending request only the layout changes; for example, width 320 and height
			// 480 become sizeX 320 and sizeY 480.
			if (this.adViewCore.adserverRequest != null) {
				this.adViewCore.adserverRequest.sizeX = this.width;
				this.adViewCore.adserverRequest.sizeY = this.height;
			}
		}
	}

	final AdViewCore adViewCore;
	final AdViewCore adView;
}
