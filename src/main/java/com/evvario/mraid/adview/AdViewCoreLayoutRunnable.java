/*
 * Requests a new layout of the ad when the load runnable posts it, so the height and visibility
 * changes made during that load are measured again.
 */
package com.evvario.mraid.adview;

class AdViewCoreLayoutRunnable implements Runnable {

	private final AdViewCoreLoadAdRunnable loadAdRunnable;

	AdViewCoreLayoutRunnable(AdViewCoreLoadAdRunnable loadAdRunnable) {
		this.loadAdRunnable = loadAdRunnable;
	}

	@Override
	public void run() {
		loadAdRunnable.adViewCore.requestLayout();
	}




}
