/*
 * Moves the ad view into the shared static expanded frame with the given layout parameters and
 * expand background. From any state other than RESIZED it records the current parent in parentView
 * before detaching. From RESIZED it leaves parentView as it was and replaces resizeStack with an
 * empty list, so no stacked resize remains after expanding.
 */
package com.evvario.mraid.adview;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvario.mraid.interfaces.AdViewCoreInterface;
import com.evvario.mraid.jsbridge.OrmmaController;

import java.util.LinkedList;

class AdViewCoreExpandRunnable implements Runnable {

	private final AdViewCore adViewCore;
	private final OrmmaController.Properties properties;
	private final RelativeLayout.LayoutParams layoutParams;

	AdViewCoreExpandRunnable(AdViewCore adViewCore, OrmmaController.Properties properties, RelativeLayout.LayoutParams layoutParams) {
		this.adViewCore = adViewCore;
		this.properties = properties;
		this.layoutParams = layoutParams;
	}

	@Override
	public void run() {
		if (adViewCore.mViewState.equals(AdViewCoreInterface.ViewState.RESIZED) == false) {
			
			adViewCore.parentView = (ViewGroup) adViewCore.getParent();
			adViewCore.parentView.removeView(adViewCore);
		
		} else {
			((ViewGroup) adViewCore.getParent()).removeView(adViewCore);
			adViewCore.resizeStack = new LinkedList<MRaid2ResizeConfig>();
		}
		adViewCore.setExpandBackgroundColor(properties,adViewCore);
		// The ad must be detached first because a view that still has a parent cannot be added to
		// another ViewGroup; addView would throw IllegalStateException.
		AdViewCore.mExpandedFrame.addView(adViewCore, layoutParams);

	}




}
