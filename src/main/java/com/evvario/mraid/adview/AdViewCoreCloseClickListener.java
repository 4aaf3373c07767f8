/*
 * Posts a close runnable to the ad's handler when clicked; the package-visible adViewCore field is
 * how that runnable reaches the ad.
 */
package com.evvario.mraid.adview;

import android.view.View;

class AdViewCoreCloseClickListener implements View.OnClickListener {

	final AdViewCore adViewCore;

	AdViewCoreCloseClickListener(AdViewCore adViewCore) {
		this.adViewCore = adViewCore;
	}

	@Override
	public void onClick(View v) {
		adViewCore.handler.post(new AdViewCoreCloseRunnable(this));
	}





}
