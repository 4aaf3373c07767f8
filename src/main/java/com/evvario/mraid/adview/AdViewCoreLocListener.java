/*
 * Receives location fixes through LocListener and copies latitude, longitude and bearing, as
 * strings, into both the pending ad server request and the auto-detected parameters. A failed
 * lookup is only logged, and nothing else reacts to it here.
 */
package com.evvario.mraid.adview;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.evvario.mraid.jsbridge.listeners.LocListener;

class AdViewCoreLocListener extends LocListener {

	private final AdViewCore adViewCore;
	private final AutoDetectParameters autoDetectParameters;

	AdViewCoreLocListener(AdViewCore adViewCore, android.content.Context context, int loctime, float locdst, String locPrid, Looper looper, AutoDetectParameters autoDetectParameters) {
		super(context, loctime, locdst, locPrid, looper);
		this.adViewCore = adViewCore;
		this.autoDetectParameters = autoDetectParameters;
	}

	public void fail(String msg) {
		Log.e("MRAID", "Location detection failed, message: " + msg);
	};

	public void success(Location location) {
		try {
			double lat =location.getLatitude();
			double lng =location.getLongitude();
			// The bearing, in degrees, is stored as rad; for example, 90.0 becomes "90.0".
			double rad =location.getBearing();
			adViewCore.adserverRequest.setLatitude(Double.toString(lat));
			adViewCore.adserverRequest.setLongitude(Double.toString(lng));

			autoDetectParameters.setLatitude(Double.toString(lat));
			autoDetectParameters.setLongitude(Double.toString(lng));
			autoDetectParameters.setRad(Double.toString(rad));
		} catch (Exception e) {
			Log.e("MRAID", "Setting location failed with message: ", e);
		}
	}


}
