/*
 * Shows audio playback as a full-screen overlay on top of the ad, run as a Runnable. run builds a
 * RelativeLayout held in the static AdViewCore.mediaPlayerFrame, stacks the player, a centred note
 * image and a close button in it, adds it to masterParent and calls playAudio.
 * isShowMediaPlayerFrame stops a second overlay from opening while one is shown. ReleaseRunnable
 * runs when playback completes or fails; it clears that flag, releases the player and removes the
 * frame.
 */
package com.evvario.mraid.adview;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvario.mraid.jsbridge.OrmmaController;
import com.evvario.mraid.jsbridge.util.OrmmaPlayer;

class AdViewCore$SetupOrmmaAudioPlayer implements Runnable {
	private Bundle data;

	public AdViewCore$SetupOrmmaAudioPlayer(AdViewCore
			viewcore, Bundle dataBundle) {
		this.adViewCore = viewcore;
		this.data = dataBundle;
	}

	public void run() {
		try {
			if(!this.adViewCore.isShowMediaPlayerFrame)
			{
				// A frame left over from an earlier run is detached from whatever parent still
				// holds it before a new one is built.
				if(AdViewCore.mediaPlayerFrame != null && AdViewCore.mediaPlayerFrame.getParent() != null)
				{
					((ViewGroup) AdViewCore.mediaPlayerFrame.getParent()).removeView(AdViewCore.mediaPlayerFrame);
				}
				
				// The Bundle must carry player_properties and expand_url; they become the player's
				// settings and source.
				OrmmaController.PlayerProperties pProperties = this.data.getParcelable("player_properties");
				String url = this.data.getString("expand_url");
				final OrmmaPlayer audioPlayer = this.adViewCore.getPlayer((AdView)this.adViewCore);
				audioPlayer.setPlayData(pProperties, url);
				// The context must be an Activity; otherwise the cast throws, the exception is
				// logged below and no overlay is shown.
				View mainWindow = ((Activity) this.adViewCore.getContext())
		                .getWindow().findViewById(android.R.id.content);
				
				// Top padding equal to the content view's top keeps the overlay's contents below
				// the status bar.
				int statusBarHeight = mainWindow.getTop(); // status bar height
				
				AdViewCore.mediaPlayerFrame = new RelativeLayout(this.adViewCore.getContext());
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				
				AdViewCore.mediaPlayerFrame.setPadding(0, statusBarHeight, 0, 0);
				
				// Completion and error run the same cleanup, each through its own ReleaseRunnable.
				audioPlayer.setOnCompletionRunnable(new ReleaseRunnable(this, 
						audioPlayer))
				;
				audioPlayer.setOnErrorRunnable(new ReleaseRunnable(this, 
						audioPlayer))
				;
				
				Button button = new Button(this.adViewCore.getContext());
				button.setBackgroundDrawable(Utils.GetSelector(this.adViewCore.getContext(), "b_close.png",
		    			"b_close.png", "b_close.png"));
				
		    	button.setLayoutParams(this.adViewCore.getLayoutParamsByDrawableSize("b_close.png"));
		    	
				button.setOnClickListener(new AdViewCore$SetupOrmmaAudioPlayer$2(
						this, audioPlayer));
				LinearLayout topLayout = new LinearLayout(this.adViewCore.getContext());
				topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The close button sits at the right end.
				topLayout.setGravity(Gravity.RIGHT);
				topLayout.addView(button);
				
				ImageView iv = new ImageView(this.adViewCore.getContext());
				iv.setImageDrawable(Utils.GetDrawable(this.adViewCore.getContext(), "note.png"));
				iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				LinearLayout downloadLayout = new LinearLayout(this.adViewCore.getContext());
				downloadLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				downloadLayout.setGravity(Gravity.CENTER);
				downloadLayout.addView(iv);
				
				audioPlayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				// Children are added in drawing order, so the close-button row ends up above the
				// image and the player.
				AdViewCore.mediaPlayerFrame.addView(audioPlayer);
				AdViewCore.mediaPlayerFrame.addView(downloadLayout);
				AdViewCore.mediaPlayerFrame.addView(topLayout);
				this.adViewCore.masterParent.addView(AdViewCore.mediaPlayerFrame, params);
				
				// Consuming every touch stops taps on the overlay from reaching the ad underneath.
				AdViewCore.mediaPlayerFrame.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
					
				});
				
				audioPlayer.playAudio();
				
				// The flag is set only after playback starts, so a failure earlier in run leaves
				// it false and a later call can try again.
				this.adViewCore.isShowMediaPlayerFrame = true;
			}
		} catch (Exception e) {
			Log.e("MRAID", "Problem with MediaPlayer", e);
		}
	}

	final AdViewCore adViewCore;

	/**
	 * Cleanup for one player. It reaches the shared flag through the setup instance and removes
	 * whatever frame mediaPlayerFrame holds when it runs.
	 */
	static class ReleaseRunnable implements Runnable {
		final OrmmaPlayer audioPlayer;

		ReleaseRunnable(AdViewCore$SetupOrmmaAudioPlayer setup,
				OrmmaPlayer audioPlayer) {
			this.setup = setup;
			this.audioPlayer = audioPlayer;
		}

		public void run() {
			this.setup.adViewCore.isShowMediaPlayerFrame = false;
			if (AdViewCore.mediaPlayerFrame != null) {
				this.audioPlayer.releasePlayer();
				this.setup.adViewCore.masterParent
						.removeView(AdViewCore.mediaPlayerFrame);
			}
		}

		final AdViewCore$SetupOrmmaAudioPlayer setup;
	}
}
