package com.evvario.mraid.adview;

import android.view.View;

class AdViewCore$6 implements Runnable {
	final boolean custom;

	AdViewCore$6(AdViewCore theViewCoreobj, boolean flag) {
		this.adViewCore = theViewCoreobj;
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
