/*
 * Runs on the ad's handler after a close-button click and calls mraid.close() in the page, leaving
 * the button's visibility unchanged.
 */
package com.evvario.mraid.adview;

class AdViewCoreCloseButtonRunnable implements Runnable {

	private final AdViewCoreCloseButtonListener clickListener;

	AdViewCoreCloseButtonRunnable(AdViewCoreCloseButtonListener clickListener) {
		this.clickListener = clickListener;
	}


	@Override
	public void run() {
		clickListener.adViewCore.injectJavaScript("mraid.close();");

	}



}
