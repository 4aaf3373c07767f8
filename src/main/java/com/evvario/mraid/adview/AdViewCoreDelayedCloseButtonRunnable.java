/*
 * Task, scheduled by its holder, that turns on an AdViewCore's close button through
 * useCloseButton(true) and logs the event under the MRAID tag.
 */
package com.evvario.mraid.adview;

import android.util.Log;

class AdViewCoreDelayedCloseButtonRunnable implements Runnable {
	AdViewCoreDelayedCloseButtonRunnable(AdViewCore viewcore) {
		this.adViewCore = viewcore;
	}

	/**
	 * Turns the close button on; the log marks this as the delayed path.
	 */
	public void run() {
		Log.d("MRAID", "Delayed show of close button triggered");
		this.adViewCore.useCloseButton(true);
	}

	final AdViewCore adViewCore;
}
