/*
 * Runs full-screen video playback for an ad as a Runnable that builds a black overlay in the
 * Activity's content view. Before building, the full-screen listener gets
 * onVideoOpenFullScreenStart; after the overlay is attached, the expand listener gets onExpand and
 * playVideo starts. This class uses the same isShowMediaPlayerFrame flag and static
 * AdViewCore.mediaPlayerFrame as the audio setup, so no new overlay opens while the flag is set.
 * ReleaseRunnable undoes the setup on completion or error: it releases the player, removes the
 * frame, and reports onClose and onVideoOpenFullScreenFinished.
 */
package com.evvario.mraid.adview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvario.mraid.jsbridge.OrmmaController;
import com.evvario.mraid.jsbridge.util.OrmmaPlayer;

class AdViewCore$SetupOrmmaPlayer implements Runnable {
	private AdView view;
	private Bundle data;

	public AdViewCore$SetupOrmmaPlayer(AdViewCore viewcore, AdView wv, Bundle datBundle) {
		this.adViewCore = viewcore;
		this.view = wv;
		this.data = datBundle;
	}

	public void run() {
		try {
			if(!this.adViewCore.isShowMediaPlayerFrame)
			{
				if(AdViewCore.mediaPlayerFrame != null && AdViewCore.mediaPlayerFrame.getParent() != null)
				{
					// The old frame is removed from whichever parent holds it, and the new one is
					// added to the content view.
					((ViewGroup) AdViewCore.mediaPlayerFrame.getParent()).removeView(AdViewCore.mediaPlayerFrame);
				}
				if (this.adViewCore.getOnVideoOpenFullScreenListener() != null) {
					this.adViewCore.getOnVideoOpenFullScreenListener().onVideoOpenFullScreenStart();
				}
				
				OrmmaController.PlayerProperties pProperties = this.data.getParcelable("player_properties");
				String url = this.data.getString("expand_url");
				// The player is built for the AdView passed in, not for adViewCore itself.
				final OrmmaPlayer videoPlayer = this.adViewCore.getPlayer(this.view);
				videoPlayer.setPlayData(pProperties, url);
				
				// Unlike the audio overlay, the frame goes into the Activity's content view rather
				// than masterParent, so it covers the whole content area; the context must be an
				// Activity.
				ViewGroup mainWindow = (ViewGroup) ((Activity) this.view.getAdContext())
		                .getWindow().findViewById(android.R.id.content);
		        
				AdViewCore.mediaPlayerFrame = new RelativeLayout(this.view.getAdContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				
				AdViewCore.mediaPlayerFrame.setBackgroundColor(Color.BLACK);
				
				// Both ReleaseRunnables keep this mainWindow, so cleanup removes the frame from
				// the same view it was added to.
				videoPlayer.setOnCompletionRunnable(new ReleaseRunnable(this, 
						videoPlayer, mainWindow));
				videoPlayer.setOnErrorRunnable(new ReleaseRunnable(this, 
						videoPlayer, mainWindow));
				
				
				
				videoPlayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				LinearLayout webViewLayout = new LinearLayout(this.view.getAdContext());
				webViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				webViewLayout.setGravity(Gravity.CENTER);
				webViewLayout.addView(videoPlayer);

				AdViewCore.mediaPlayerFrame.addView(webViewLayout);
				
				mainWindow.addView(AdViewCore.mediaPlayerFrame, params);
				
				// Every touch is consumed so the content underneath does not react while the video
				// plays.
				AdViewCore.mediaPlayerFrame.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
					
				});
				if (this.adViewCore.getAdExpandListener() != null) {
					this.adViewCore.getAdExpandListener().onExpand();
				}
				videoPlayer.playVideo();
				
				// Set only after playVideo returns, so an exception before this point leaves the
				// flag false.
				this.adViewCore.isShowMediaPlayerFrame = true;
			}
		} catch (Exception e) {
			Log.e("MRAID", "Video playback error", e);
		}
	}

	final AdViewCore adViewCore;

	static class ReleaseRunnable implements Runnable {
		final OrmmaPlayer videoPlayer;
		final ViewGroup mainWindow;

		ReleaseRunnable(AdViewCore$SetupOrmmaPlayer setup,
				OrmmaPlayer videoPlayer, ViewGroup mainWindow) {
			this.setup = setup;
			this.videoPlayer = videoPlayer;
			this.mainWindow = mainWindow;
		}

		public void run() {
			this.setup.adViewCore.isShowMediaPlayerFrame = false;
			if (AdViewCore.mediaPlayerFrame != null) {
				this.videoPlayer.releasePlayer();
				this.mainWindow.removeView(AdViewCore.mediaPlayerFrame);
			}
			// The close and finished callbacks fire even when mediaPlayerFrame is already null,
			// pairing with the onExpand and start calls made in run.
			if (this.setup.adViewCore.getAdExpandListener() != null) {
				this.setup.adViewCore.getAdExpandListener()
						.onClose();
			}
			if (this.setup.adViewCore.getOnVideoOpenFullScreenListener() != null) {
				this.setup.adViewCore.getOnVideoOpenFullScreenListener().onVideoOpenFullScreenFinished();
			}
		}

		final AdViewCore$SetupOrmmaPlayer setup;

	}
}
