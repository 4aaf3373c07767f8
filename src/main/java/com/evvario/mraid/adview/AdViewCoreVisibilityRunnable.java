/*
 * Task that sets an AdViewCore's visibility to a View constant such as VISIBLE or GONE when run,
 * so the change can be deferred.
 */
package com.evvario.mraid.adview;

class AdViewCoreVisibilityRunnable implements Runnable {
	final int visibility;

	AdViewCoreVisibilityRunnable(AdViewCore viewcore, int visibility) {
		this.adViewCore = viewcore;
		this.visibility = visibility;
	}

	/**
	 * Applies the visibility value captured at construction.
	 */
	public void run() {
		this.adViewCore.setVisibility(this.visibility);
	}
	
	final AdViewCore adViewCore;
}
