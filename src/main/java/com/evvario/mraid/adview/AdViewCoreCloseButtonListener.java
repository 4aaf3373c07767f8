/*
 * On click, posts a runnable to the ad's handler that asks the page's MRAID script to close; the
 * runnable reaches the ad through adViewCore.
 */
package com.evvario.mraid.adview;

import android.view.View;

class AdViewCoreCloseButtonListener implements View.OnClickListener {

	final AdViewCore adViewCore;

	AdViewCoreCloseButtonListener(AdViewCore adViewCore) {
		this.adViewCore = adViewCore;
	}

	@Override
	public void onClick(View v) {
		adViewCore.handler.post(new AdViewCoreCloseButtonRunnable(this));
	}




}
