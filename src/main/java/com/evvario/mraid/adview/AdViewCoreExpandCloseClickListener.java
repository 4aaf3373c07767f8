/*
 * Posts the expanded-ad close runnable to the ad's handler when clicked, exposing the ad to that
 * runnable through the package-visible adViewCore field.
 */
package com.evvario.mraid.adview;

import android.view.View;

class AdViewCoreExpandCloseClickListener implements View.OnClickListener {

	final AdViewCore adViewCore;

	AdViewCoreExpandCloseClickListener(AdViewCore adViewCore) {
		this.adViewCore = adViewCore;
	}

	@Override
	public void onClick(View v) {
		adViewCore.handler.post(new AdViewCoreExpandCloseRunnable(this));
	}




}
