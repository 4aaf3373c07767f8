/*
 * Shows an AdMob AdView inside a given parent view and fires tracking requests for it, through a
 * single shared instance. The WebView passed to the first getInstance call is kept, and its
 * Handler is used to post view changes. admobAd and adRequest are never assigned in this class, so
 * callers must set them before showAdMobAd or destroyAd. showAdMobAd stores the tracking URLs and
 * configures the AdView. A posted task then loads the ad, adds it to the parent, sets isShowingAd
 * and starts the impression request on its own thread. destroyAd posts the reverse: it removes the
 * view, hides it and clears the flag.
 */
package com.evvario.mraid.adview;

import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvario.mraid.adview.AdServerResponse.Track;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MadsAdMobAd {
	private static MadsAdMobAd self = null;
	boolean isShowingAd;
	private static final String TAG = "MADS_ADMOB";
	private static final boolean DO_LOGGING = true;
	private WebView madsAd;
	ViewGroup adParentView;
	String loadTrackURL = null;
	private String clickTrackURL = null;
	AdRequest adRequest;
	AdView admobAd;

	private MadsAdMobAd(WebView ad) {
		isShowingAd = false;
		madsAd = ad;
	}

	private void logError(String logThis) {
		if (DO_LOGGING)
			Log.e(TAG, logThis);
	}

	/**
	 * Only the first call creates the instance; the WebView passed to any later call is ignored.
	 */
	public static MadsAdMobAd getInstance(WebView ad) {
		if (self == null) {
			self = new MadsAdMobAd(ad);
		}
		return self;
	}

	final void logDebug(String logThis) {
		if (DO_LOGGING)
			Log.d(TAG, logThis);
	}

	final void registerAdLoad() {
		logDebug("NEW MOPUB ad loaded");
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendImpr(loadTrackURL);
			}
		}).start();
	}
	
	private void registerAdTouched() {
		logDebug("MOPUB ad touched");
		sendImpr(clickTrackURL);
	}

	/**
	 * Sends a GET to the given URL and returns true only for HTTP 200. Any other status is logged
	 * with its reason phrase, and exceptions are logged and yield false. The connection manager is
	 * shut down after each attempt.
	 */
	private boolean sendImpr(String pixil) {
		boolean result = false;

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(pixil);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != 200) {
				logDebug("Couldn't send impression recieved http status: " + response.getStatusLine().getReasonPhrase());
			} else {
				result = true;
			}
		} catch (Exception e) {
			Log.e("MRAID", "Error sending impression: ", e);
		}
		httpClient.getConnectionManager().shutdown();

		return result;
	}

	public void destroyAd() {
		logDebug("Call to destroy AdMob ad");

		// Posted through the WebView's Handler so the view changes run on the thread that owns the
		// views.
		madsAd.getHandler().post(new Runnable() {
			@Override
			public void run() {
				adParentView.removeView(admobAd);
				admobAd.setVisibility(ViewGroup.GONE);
				isShowingAd = false;
			}
		});
	}

	public boolean isShowingAd() {
		return isShowingAd;
	}

	public void showAdMobAd(final Track track, final String txtAdMobAdUnitId, final String world, ViewGroup adPar) {
		logDebug("Loading AdMob Ad");
		adParentView = adPar;
		// A null or empty URL leaves the previous value in place. The instance is shared, so a URL
		// from an earlier ad can be reused.
		if (track.getClick() != null && track.getClick().length() != 0) {
			logDebug("Registering click url: " + track.getClick());
			clickTrackURL = track.getClick();
		}

		if (track.getImpression() != null && track.getImpression().length() != 0) {
			logDebug("Registering impression url: " + track.getImpression());
			loadTrackURL = track.getImpression();
		}

		admobAd.setAdSize(AdSize.g);
		admobAd.setAdUnitId(txtAdMobAdUnitId);
		madsAd.getHandler().post(new Runnable() {
			@Override
			public void run() {

				if (adParentView != null) {
					admobAd.loadAd(adRequest);
					adParentView.addView(admobAd);
					isShowingAd = true;
					if (loadTrackURL != null) {
						// The load impression is sent only after the view is added, on a thread of
						// its own.
						registerAdLoad();
					}
				} else {
					logDebug("Couldn't determin ad parent for AdMob request!");
				}

			}

		});
	}
}
