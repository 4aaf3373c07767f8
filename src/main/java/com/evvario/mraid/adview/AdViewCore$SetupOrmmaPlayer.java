package com.evvario.mraid.adview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvario.mraid.jsbridge.OrmmaController$PlayerProperties;
import com.evvario.mraid.jsbridge.util.OrmmaPlayer;

/**
 * Full-screen video: a black frame added to the Activity's content view, with the player centred.
 */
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
				// The start callback fires before setup, so it is sent even when setup later
				// throws.
				if (this.adViewCore.getOnVideoOpenFullScreenListener() != null) {
					this.adViewCore.getOnVideoOpenFullScreenListener().onVideoOpenFullScreenStart();
				}
				
				OrmmaController$PlayerProperties pProperties = (OrmmaController$PlayerProperties) this.data.getParcelable("player_properties");
				String url = this.data.getString("expand_url");
				final OrmmaPlayer videoPlayer = this.adViewCore.getPlayer(this.view);
				videoPlayer.setPlayData(pProperties, url);
				
				// getAdContext() must be an Activity or the cast throws.
				ViewGroup mainWindow = (ViewGroup) ((Activity) this.view.getAdContext())
		                .getWindow().findViewById(android.R.id.content);
		        
				AdViewCore.mediaPlayerFrame = new RelativeLayout(this.view.getAdContext());
				android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
				
				AdViewCore.mediaPlayerFrame.setBackgroundColor(Color.BLACK);
				
				videoPlayer.setOnCompletionRunnable(new AdViewCore$SetupOrmmaPlayer$1(this, 
						videoPlayer, mainWindow));
				videoPlayer.setOnErrorRunnable(new AdViewCore$SetupOrmmaPlayer$1(this, 
						videoPlayer, mainWindow));
				
				
				
				videoPlayer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
				LinearLayout webViewLayout = new LinearLayout(this.view.getAdContext());
				webViewLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
				// 0x11 is Gravity.CENTER.
				webViewLayout.setGravity(0x11);
				webViewLayout.addView(videoPlayer);

				AdViewCore.mediaPlayerFrame.addView(webViewLayout);
				
				mainWindow.addView(AdViewCore.mediaPlayerFrame, params);
				
				// Swallows every touch so content behind the player cannot be tapped.
				AdViewCore.mediaPlayerFrame.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
					
				});
				// onExpand comes before playVideo; the closing runnable sends onClose.
				if (this.adViewCore.getAdExpandListener() != null) {
					this.adViewCore.getAdExpandListener().onExpand();
				}
				videoPlayer.playVideo();
				
				this.adViewCore.isShowMediaPlayerFrame = true;
			}
		} catch (Exception e) {
			Log.e("MRAID", "Video playback error", e);
		}
	}

	final AdViewCore adViewCore;
}
