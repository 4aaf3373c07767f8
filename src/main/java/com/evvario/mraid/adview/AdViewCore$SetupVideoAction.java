/*
 * Plays a video inside the ad's WebView as a Runnable. It builds a VideoView sized like the
 * WebView, with a MediaController, that loops on completion and, when clickUrl is given, opens
 * that URL in an external activity on touch. The video view is added to the WebView and started,
 * then the WebView's page is reloaded through loadDataWithBaseURL with webViewBaseURL as base. A
 * null or empty url does nothing, and any exception is logged.
 */
package com.evvario.mraid.adview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.VideoView;

class AdViewCore$SetupVideoAction implements Runnable {

	Context context;
	private WebView view;
	private String url;
	String clickUrl;
	
	public AdViewCore$SetupVideoAction(AdViewCore viewcore, Context c, WebView wv,
			String url, String cUrl) {
		this.adViewCore = viewcore;
		this.context = c;
		this.view = wv;
		this.url = url;
		this.clickUrl = cUrl;
	}

	@SuppressLint("NewApi")
	public void run() {
		try {
			if (url != null && url.length() > 0) {
				VideoView videoView = new VideoView(context);
				videoView.setLayoutParams(view.getLayoutParams());
				MediaController vidControl = new MediaController(context);
				videoView.setMediaController(vidControl);
				videoView.setVideoURI(Uri.parse(url));
				
				// Restarting the player on completion makes the video loop for as long as the view
				// is shown.
				videoView.setOnCompletionListener(new OnCompletionListener() {
					
				
					public void onCompletion(MediaPlayer mp) {
						mp.start();
					}
				});
				
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					
					public boolean onError(MediaPlayer mp, int what, int extra) {
						
						// Returning false leaves the error unhandled by this listener, so
						// VideoView's own error handling applies.
						return false;
					}
				});
				
				if(clickUrl != null && clickUrl.length() > 0)
				{
					videoView.setOnClickListener(new OnClickListener() {
						
						
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_VIEW,
		                            Uri.parse(AdViewCore$SetupVideoAction.this.clickUrl.toString()));
		        			try {
		        				view.getContext().startActivity(i);
		        			} catch (Exception e) {
		        				Log.e("MRAID", "UNSUPPORTED Uri in creative: " + clickUrl
		        						+ " Can't display ad");
		        			}
						}
					});
					
					// The touch listener opens clickUrl on ACTION_UP and returns true for every
					// event, so all touches on the video are consumed here.
					videoView.setOnTouchListener(new OnTouchListener() {
						
					
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getActionMasked() == MotionEvent.ACTION_UP) {
								if (clickUrl != null && clickUrl.length() > 0) {
								Intent i = new Intent(Intent.ACTION_VIEW,
			                            Uri.parse(clickUrl.toString()));
			        			try {
			        				view.getContext().startActivity(i);
			        			} catch (Exception e) {
			        				Log.e("MRAID", "UNSUPPORTED Uri in creative: " + clickUrl
			        						+ " Can't display ad");
			        			}
								}
							}
							return true;
						}
					});
				}
				
				// WebView is a ViewGroup, so the VideoView is laid over the web content as its
				// child.
				this.view.addView(videoView);
				videoView.start();
				
				this.view.loadDataWithBaseURL(this.adViewCore.webViewBaseURL, "", "text/html",
						"UTF-8", null);
			}				
		} catch (Exception e) {
			Log.e("MRAID", "Problem with video playback", e);
		}
	}

	final AdViewCore adViewCore;
}
