/*
 * Confirms the pending JavaScript prompt with the text typed into the EditText placed in the
 * dialog by AdViewCoreChromeClient.onJsPrompt. The text is read only when OK is pressed, so the
 * page's prompt() call returns what the field holds at that moment.
 */
package com.evvario.mraid.adview;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

class AdViewCorePromptConfirmListener implements DialogInterface.OnClickListener {

	private final AdViewCoreChromeClient chromeClient;
	private final JsPromptResult result;
	private final EditText userInput;

	AdViewCorePromptConfirmListener(AdViewCoreChromeClient chromeClient, JsPromptResult result, EditText userInput) {
		this.chromeClient = chromeClient;
		this.result = result;
		this.userInput = userInput;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		result.confirm(userInput.getText().toString());
	}


}
