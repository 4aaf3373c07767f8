/*
 * Cancels the pending JavaScript prompt when the dialog's cancel button is pressed, so the page's
 * prompt() call returns null.
 */
package com.evvario.mraid.adview;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class AdViewCorePromptCancelListener implements DialogInterface.OnClickListener {

	private final AdViewCoreChromeClient chromeClient;
	private final JsPromptResult result;

	AdViewCorePromptCancelListener(AdViewCoreChromeClient chromeClient, JsPromptResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		result.cancel();
	}


}
