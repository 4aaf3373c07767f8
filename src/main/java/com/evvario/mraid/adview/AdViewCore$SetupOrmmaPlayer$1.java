package com.evvario.mraid.adview;

import android.view.ViewGroup;

import com.evvario.mraid.jsbridge.util.OrmmaPlayer;

class AdViewCore$SetupOrmmaPlayer$1 implements Runnable {
	final OrmmaPlayer videoPlayer;
	final ViewGroup mainWindow;

	AdViewCore$SetupOrmmaPlayer$1(AdViewCore$SetupOrmmaPlayer setuppobj,
			OrmmaPlayer theplayer, ViewGroup vg) {
		this.setup = setuppobj;
		this.videoPlayer = theplayer;
		this.mainWindow = vg;
	}

	/**
	 * Completion and error both end here: frees the player, removes the frame from the content
	 * view, then notifies the expand and full-screen listeners.
	 */
	public void run() {
		this.setup.adViewCore.isShowMediaPlayerFrame = false;
		if (AdViewCore.mediaPlayerFrame != null) {
			this.videoPlayer.releasePlayer();
			this.mainWindow.removeView(AdViewCore.mediaPlayerFrame);
		}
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
