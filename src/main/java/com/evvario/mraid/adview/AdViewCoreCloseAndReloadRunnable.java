/*
 * Deferred task over two AdViewCore references: it closes the first, reports that core's
 * mViewState, and then has the second apply the first core's lastResponse again.
 */
package com.evvario.mraid.adview;

class AdViewCoreCloseAndReloadRunnable implements Runnable {
	AdViewCoreCloseAndReloadRunnable(AdViewCore viewcore, AdViewCore adviewcore) {
		this.adViewCore = viewcore;
		this.view = adviewcore;
	}

	/**
	 * Closes the view, reports the resulting state, then reapplies the last response.
	 */
	public void run() {
		this.adViewCore.closeView(false);
		// mViewState is read only after closeView has returned, so listeners receive the state
		// that closing left behind.
		this.adViewCore
				.triggerOnStateChange(this.adViewCore.mViewState);
		this.view
				.setResult(this.adViewCore.lastResponse, null, null);
	}

	final AdViewCore adViewCore;
	final AdViewCore view;
}
