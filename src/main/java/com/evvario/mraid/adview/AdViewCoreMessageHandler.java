/*
 * Dispatches MRAID/ORMMA commands sent as Messages with what codes 1000 to 1009 to AdViewCore,
 * reading arguments from the message Bundle. Each case checks the current view state, fires the
 * matching ormma event and updates the view, so the state rules for show, hide, expand and resize
 * live here. The playback cases stop the ad's timer and post player setup to the ad's handler.
 */
package com.evvario.mraid.adview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evvario.mraid.interfaces.AdViewCoreInterface;
import com.evvario.mraid.jsbridge.OrmmaController;

import org.json.JSONObject;

class AdViewCoreMessageHandler extends Handler {

	private final AdViewCore adViewCore;

	AdViewCoreMessageHandler(AdViewCore adViewCore) {
		this.adViewCore = adViewCore;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case 1003: // show
			adViewCore.ormmaEvent("show", "");
			adViewCore.setVisibility(View.VISIBLE);

			break;
		case 1002: // hide
			// Hide is allowed only from DEFAULT; an expanded or resized ad gets an error event
			// instead and stays visible.
			if(adViewCore.mViewState == AdViewCoreInterface.ViewState.DEFAULT) {

				adViewCore.ormmaEvent("hide", "");
				adViewCore.setVisibility(View.INVISIBLE);
			} else {

				adViewCore.ormmaEvent("error", "Error: hide: Cannot hide an ad that is not in the default state.");
			}
			break;
		case 1001: // close
			adViewCore.closeView(false);
			break;
		case 1004: // expand
			// Expand is accepted from DEFAULT or RESIZED. Size and background are saved only when
			// coming from DEFAULT, so expanding a resized ad keeps the default dimensions as the
			// saved ones rather than the resized size.
			if(adViewCore.mViewState == AdViewCoreInterface.ViewState.DEFAULT || adViewCore.mViewState == AdViewCoreInterface.ViewState.RESIZED) {

				adViewCore.stopTimer(false);
				ViewGroup.LayoutParams params = adViewCore.getLayoutParams();
				if (adViewCore.mViewState.equals(AdViewCoreInterface.ViewState.RESIZED) == false) {
					adViewCore.mOldHeight = params.height;
					adViewCore.mOldWidth = params.width;

					adViewCore.mOldExpandBackground = adViewCore.getBackground();
					adViewCore.mOldExpandBackgroundColor = adViewCore.getBackgroundColor();
					// A WRAP_CONTENT height is replaced by the measured height; for example, a
					// wrapped ad laid out at 150 px stores 150. The width is kept even if it is
					// WRAP_CONTENT.
					if (adViewCore.mOldHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
						// Fall back to the measured height
						Log.d("MRAID","Height set to wrap content, this could mean trouble");
						adViewCore.mOldHeight = adViewCore.getHeight();
					}

				}
				// previousViewState records whether the ad came from DEFAULT or RESIZED, and
				// listeners see EXPANDED before expandInUIThread is called.
				adViewCore.previousViewState = adViewCore.mViewState;
				adViewCore.mViewState = AdViewCoreInterface.ViewState.EXPANDED;
				adViewCore.triggerOnStateChange(adViewCore.mViewState);
				// The dimensions, URL and properties come from Bundle keys set by the sender; a
				// missing key arrives as null.
				adViewCore.expandInUIThread(
						data.<OrmmaController.Dimensions>getParcelable("expand_initial_dimensions"),
						data.getString("expand_url"),
						data.<OrmmaController.Properties>getParcelable("expand_properties"));




				adViewCore.ormmaEvent("expand", "");
			} else {
				adViewCore.ormmaEvent("error", "Error: expand: Cannot expand an ad that is not in the default state.");
			}
			break;
		case 1000: // resize

			// Resize is allowed only from DEFAULT; this path edits the layout params in place and
			// never touches resizeStack.
			if (adViewCore.mViewState == AdViewCoreInterface.ViewState.DEFAULT) {
				Log.v("MADS API","Resize");
				adViewCore.stopTimer(false);
				// lastX and lastY are saved here and written back after the layout request, so the
				// calls in between cannot leave them changed.
				int oldLastX = adViewCore.lastX;
				int oldLastY = adViewCore.lastY;
				adViewCore.mViewState = AdViewCoreInterface.ViewState.RESIZED;

				ViewGroup.LayoutParams params = adViewCore.getLayoutParams();
				adViewCore.mOldHeight = params.height;
				adViewCore.mOldWidth = params.width;



				// A missing resize_width or resize_height falls back to the current value. For
				// example, only resize_height=250 on a 320x50 ad reports
				// mOldWidth=320;OldHeight=50;width=320;height=250.
				String action = String.format("mOldWidth=%s;OldHeight=%s;width=%s;height=%s",adViewCore.mOldWidth,adViewCore.mOldHeight,data.getInt("resize_width", params.width),data.getInt("resize_height", params.height));
				adViewCore.ormmaEvent("resize", action);

				// The values are applied as given, in pixels with no density scaling, and
				// requestLayout makes them take effect.
				params.height = data.getInt("resize_height", params.height);
				params.width = data.getInt("resize_width", params.width);
				adViewCore.requestLayout();

				adViewCore.lastX = oldLastX;
				adViewCore.lastY = oldLastY;

				adViewCore.triggerOnStateChange(adViewCore.mViewState);
			} else {

				Log.e("MRAID","ERROR: Error: resize: Cannot resize an ad that is not in the default state.");
				adViewCore.ormmaEvent("error", "Error: resize: Cannot resize an ad that is not in the default state.");
			}

			break;
		case 1007: // play video
			adViewCore.stopTimer(false);
			// The event always reports a non-fullscreen play whatever the Bundle holds, and the
			// cast requires this AdViewCore to be an AdView.
			adViewCore.ormmaEvent("playvideo", "fulscreen=false");
			adViewCore.handler.post(adViewCore.new SetupOrmmaPlayer((AdView) adViewCore, data));
			break;
		case 1008: // play audio

			adViewCore.stopTimer(false);
			adViewCore.ormmaEvent("playaudio", "");
			adViewCore.handler.post(adViewCore.new SetupOrmmaAudioPlayer(data));
			break;
		case 1009: // error

			String message = data.getString("message");
			String exception = data.getString("action");
			// JSONObject.quote escapes and wraps both values, so quotes or line breaks in them
			// cannot break the script, and a null becomes an empty string literal.
			String script = "window.ormmaview.fireErrorEvent(" + JSONObject.quote(message)
			+ ", " + JSONObject.quote(exception) + ")";
			adViewCore.ormmaEvent("error", "msg=" + message + ";action=" + exception);
			adViewCore.injectJavaScript(script);
			break;
		}
		// Every message, including unknown codes, is also passed to Handler.handleMessage after
		// its case runs.
		super.handleMessage(msg);
	}


}
