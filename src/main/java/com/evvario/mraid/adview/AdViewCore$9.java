package com.evvario.mraid.adview;

class AdViewCore$9 implements Runnable {
	AdViewCore$9(AdViewCore theViewCoreobj) {
		this.adViewCore = theViewCoreobj;
	}

	/**
	 * Closes the view with true; AdViewCore$5 passes false and also reports state.
	 */
	public void run() {
		this.adViewCore.closeView(true);
	}

	final AdViewCore adViewCore;
}
