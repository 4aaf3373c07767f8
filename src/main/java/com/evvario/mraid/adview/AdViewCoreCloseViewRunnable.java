/*
 * Task that closes one AdViewCore when it runs, so whoever schedules it decides when the close
 * happens.
 */
package com.evvario.mraid.adview;

class AdViewCoreCloseViewRunnable implements Runnable {
	AdViewCoreCloseViewRunnable(AdViewCore viewcore) {
		this.adViewCore = viewcore;
	}

	/**
	 * Closes the view with true; AdViewCoreCloseAndReloadRunnable passes false and also reports
	 * state.
	 */
	public void run() {
		this.adViewCore.closeView(true);
	}

	final AdViewCore adViewCore;
}
