/*
 * Task that shows or hides an AdViewCore's close button from a flag fixed at construction, so that
 * the change can be posted and applied later.
 */
package com.evvario.mraid.adview;

import android.view.View;

class AdViewCoreCloseButtonVisibilityRunnable implements Runnable {
	/**
	 * Fixed once at construction, so every run applies the same choice.
	 */
	final boolean custom;

	AdViewCoreCloseButtonVisibilityRunnable(AdViewCore viewcore, boolean flag) {
		this.adViewCore = viewcore;
		this.custom = flag;
	}

	/**
	 * True shows the close button; false hides it but keeps its layout space.
	 */
	public void run() {
		if (this.custom) {
			this.adViewCore.buttonClose.setVisibility(View.VISIBLE);
		} else {
			this.adViewCore.buttonClose.setVisibility(View.INVISIBLE);
		}
	}

	final AdViewCore adViewCore;
}
