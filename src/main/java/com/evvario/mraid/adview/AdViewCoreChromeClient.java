/*
 * Bridges the ad WebView's JavaScript dialogs and geolocation requests to native Android behaviour
 * for the owning AdViewCore. Alerts become toasts, while confirm and prompt open an AlertDialog
 * built on the ad's context. Their button listeners receive this client and the pending result, so
 * the page's script resumes once the user picks a button.
 */
package com.evvario.mraid.adview;

import android.app.AlertDialog;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

/*
 * Provides hooks for javascript alert, confirm and prompt dialogs.
 */
class AdViewCoreChromeClient extends WebChromeClient {

	private final AdViewCore adViewCore;

	AdViewCoreChromeClient(AdViewCore adViewCore) {
		this.adViewCore = adViewCore;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// Geolocation is refused for every origin, and the second false keeps the refusal from
		// being retained, so the page is asked again on its next request.
		callback.invoke(origin, false, false);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// The alert is acknowledged at once, so the script continues without waiting for the
		// toast; returning true stops WebView from showing its own dialog.
		result.confirm();
		// Display the alert to the user
		Toast.makeText(adViewCore._context, message, Toast.LENGTH_LONG).show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		AlertDialog alertDialog = new AlertDialog.Builder(
				adViewCore.getAdContext()).setTitle("Confirm")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new AdViewCoreConfirmOkListener(this,result))
				.setNegativeButton(android.R.string.cancel,
						new AdViewCoreConfirmCancelListener(this,result)).create();
		alertDialog.show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, final JsPromptResult result) {

		// This EditText is shared with the confirm listener, which reads it when OK is pressed;
		// defaultValue is never put into it.
		final EditText userInput = new EditText(adViewCore.getAdContext());

		AlertDialog alertDialog = new AlertDialog.Builder(
				adViewCore.getAdContext()).setTitle("Prompt").setView(userInput)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new AdViewCorePromptConfirmListener(this,result,userInput))
				.setNegativeButton(android.R.string.cancel,
						new AdViewCorePromptCancelListener(this,result)).create();
		alertDialog.show();

		return true;
	}


}
