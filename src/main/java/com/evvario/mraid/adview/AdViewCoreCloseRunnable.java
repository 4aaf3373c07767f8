/*
 * Runs on the ad's handler after a close click: it calls mraid.close() in the page, then hides the
 * close button while keeping its layout space, since INVISIBLE is used rather than GONE.
 */
package com.evvario.mraid.adview;

import android.view.View;

class AdViewCoreCloseRunnable implements Runnable {
	
	private final AdViewCoreCloseClickListener clickListener;


	AdViewCoreCloseRunnable(AdViewCoreCloseClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		clickListener.adViewCore.injectJavaScript("mraid.close();");
		// Hide the close button
		clickListener.adViewCore.buttonClose.setVisibility(View.INVISIBLE);
	}




}
