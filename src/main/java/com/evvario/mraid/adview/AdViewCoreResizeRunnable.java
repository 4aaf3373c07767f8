/*
 * Performs an MRAID resize. It detaches the ad from its parent and wraps it, together with a
 * restyled 50 dp close button, in a new AdContainer added to the activity's content view. Entering
 * from DEFAULT saves the original size and parent, while a resize from another state pushes a
 * config onto resizeStack unless dontStack is set. The requested size is then scaled by screen
 * density, the state becomes RESIZED, the state change fires and the optional listener is told.
 */
package com.evvario.mraid.adview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvario.mraid.adview.listeners.OnResizeListener;
import com.evvario.mraid.interfaces.AdViewCoreInterface;

class AdViewCoreResizeRunnable implements Runnable {
	private final AdViewCore adViewCore;
	private final AdView adView;
	private final String customClosePosition;
	private final boolean dontStack;
	private final boolean allowOffscreen;
	private final int offsetX;
	private final int offsetY;
	private final int width;
	private final int height;
	private final OnResizeListener resizeListener;

	AdViewCoreResizeRunnable(
			AdViewCore adViewCore,
			AdView adView,
			String customClosePosition,
			boolean dontStack,
			boolean allowOffscreen,
			int offsetX,
			int offsetY,
			int width,
			int height,
			OnResizeListener resizeListener) {
		this.adViewCore = adViewCore;
		this.adView = adView;
		this.customClosePosition = customClosePosition;
		this.dontStack = dontStack;
		this.allowOffscreen = allowOffscreen;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.resizeListener = resizeListener;

	}

	@Override
	public void run() {


		// Getting parent from the ad view
		ViewGroup parent = (ViewGroup) adViewCore.getParent();
		// Without a parent the resize is dropped, leaving state, sizes and the listener untouched.
		if (parent == null) {
			Log.e("MRAID","Couldn't get view parent of adview. resize failed");
			return;
		}

		// Remove the ad view from it's current position
		parent.removeView(adView);

		// If it doesn't exist get parent for the
		// resized ad
		if (adViewCore.masterParent == null) {
			// The content view is looked up once and kept in masterParent, and the cast requires
			// the ad's context to be an Activity.
			adViewCore.masterParent = (ViewGroup) ((Activity) adViewCore.getAdContext()).getWindow().findViewById(android.R.id.content);
		}

		// This retrieves the relative layout that wraps the X Button
		RelativeLayout interalWrapper = (RelativeLayout) adViewCore.buttonClose.getParent();

		// Detach the wrapper from its previous parent
		if (interalWrapper.getParent() != null) {
			((ViewGroup) interalWrapper.getParent())
			.removeView(interalWrapper);
		}
		// Remove styles
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			adViewCore.buttonClose.setBackground(null);
		} else {
			adViewCore.buttonClose.setBackgroundDrawable(null);
		}

		adViewCore.buttonClose.setBackgroundColor(Color.TRANSPARENT);

		ViewGroup.LayoutParams buttonParams = adViewCore.buttonClose
				.getLayoutParams();
		// 50 dp is converted to pixels and truncated; at density 1.5 this gives 75 px, and at
		// 2.625 it gives (int) 131.25 = 131 px.
		buttonParams.width = (int) (50.0 * adViewCore.getAdContext().getResources()
				.getDisplayMetrics().density);
		buttonParams.height = (int) (50.0 * adViewCore.getAdContext()
				.getResources().getDisplayMetrics().density);

		adViewCore.buttonClose.setLayoutParams(buttonParams);
		adViewCore.buttonClose.forceLayout();

		adViewCore.mResizeFrame = new AdContainer(adViewCore.getAdContext(), adView,
				interalWrapper, customClosePosition);

		ViewGroup.LayoutParams adViewParams = adView.getLayoutParams();
		// Only a resize out of DEFAULT saves the size and parent, so values from the default state
		// are not overwritten by a resized size.
		if (adViewCore.mViewState.equals(AdViewCoreInterface.ViewState.DEFAULT)) {
			adViewCore.mOldHeight = adViewParams.height;
			adViewCore.mOldWidth = adViewParams.width;
			adViewCore.resizeParentView = parent;
		} else if (!dontStack) {
			MRaid2ResizeConfig config = new MRaid2ResizeConfig();
			config.setWidth(adViewParams.width);
			config.setHeight(adViewParams.height);
			config.setCustomClosePosition(customClosePosition);
			config.setAllowOffscreen(allowOffscreen);
			config.setOffsetX(offsetX);
			config.setOffsetY(offsetY);
			adViewCore.resizeStack.addFirst(config);
		}

		// Requested sizes are in dp; with density 2.0 a 300x250 request becomes 600x500 px,
		// truncated toward zero.
		float scale = adViewCore.getResources().getDisplayMetrics().density;
		adViewParams.width = (int) (width * scale);
		adViewParams.height = (int) (height * scale);

		adViewCore.masterParent.addView(adViewCore.mResizeFrame);

		adViewCore.requestLayout();

		// Previous view state is only recorded when leaving the default state.
		if (adViewCore.mViewState.equals(AdViewCoreInterface.ViewState.DEFAULT)) {
			adViewCore.previousViewState = adViewCore.mViewState;
		}

		adViewCore.mViewState = AdViewCoreInterface.ViewState.RESIZED;

		adViewCore.triggerOnStateChange(adViewCore.mViewState);
		adViewCore.buttonClose.setVisibility(View.VISIBLE);
		// Later loadDataWithBaseURL calls made through view now target adView.
		adViewCore.view = adView;

		if (resizeListener != null) {
			// A dontStack resize reports onResizeUnResize, and every other resize reports
			// onResizeFinished; a null listener is skipped.
			if (dontStack) {
				resizeListener.onResizeUnResize();
			} else {
				resizeListener.onResizeFinished();
			}
		}

	}

}
