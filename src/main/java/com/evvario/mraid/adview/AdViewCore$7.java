package com.evvario.mraid.adview;

class AdViewCore$7 implements Runnable {
	final int visibility;

	AdViewCore$7(AdViewCore theViewCoreobj, int wtf) {
		this.adViewCore = theViewCoreobj;
		this.visibility = wtf;
	}

	/**
	 * Applies the visibility value captured at construction.
	 */
	public void run() {
		this.adViewCore.setVisibility(this.visibility);
	}
	
	final AdViewCore adViewCore;
}
