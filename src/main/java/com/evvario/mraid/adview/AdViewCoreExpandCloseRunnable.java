/*
 * Closes an expanded ad: it calls mraid.close() in the page, then empties the static expanded
 * frame shared by all AdViewCore instances, detaching whatever view was expanded there.
 */
package com.evvario.mraid.adview;

class AdViewCoreExpandCloseRunnable implements Runnable {

	private final AdViewCoreExpandCloseClickListener clickListener;


	AdViewCoreExpandCloseRunnable(AdViewCoreExpandCloseClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		clickListener.adViewCore.injectJavaScript("mraid.close();");
		AdViewCore.mExpandedFrame.removeAllViews();

	}




}
