package com.evvario.mraid.adview;

import com.evvario.mraid.jsbridge.util.OrmmaPlayer;

class AdViewCore$SetupOrmmaAudioPlayer$1 implements Runnable {
	final OrmmaPlayer audioPlayer;

	AdViewCore$SetupOrmmaAudioPlayer$1(AdViewCore$SetupOrmmaAudioPlayer setuppobj,
			OrmmaPlayer theplayer) {
		this.setup = setuppobj;
		this.audioPlayer = theplayer;
	}

	/**
	 * Serves as both the completion and the error runnable; the flag is cleared first so a new
	 * player can open, then the shared frame is released and removed.
	 */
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
