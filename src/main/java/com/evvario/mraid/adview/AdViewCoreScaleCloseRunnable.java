/*
 * Reapplies AdViewCore's scaled close-button setup to the ad's own buttonClose whenever the
 * runnable is run.
 */
package com.evvario.mraid.adview;

class AdViewCoreScaleCloseRunnable implements Runnable {

	private final AdViewCore adViewCore;

	AdViewCoreScaleCloseRunnable(AdViewCore adViewCore) {
		this.adViewCore = adViewCore;
	}

	@Override
	public void run() {
		adViewCore.setScaledCloseButton(adViewCore.buttonClose);
	}



}
