/*
 * Ad view that adds interstitial display, overlay sizing and request auto-detection on top of
 * AdViewCore. showInterstitial marks the view as an interstitial and calls openInterstitialForm.
 * That method moves the view out of its parent into a full-screen RelativeLayout with a close
 * button, and starts timers that show or hide that button. The parentView field set there is read
 * later by InterstitialCloseListener to restore the system UI flags. AutoDetectParameters fills
 * the request's SDK version and user agent, caching them in a shared detector so that later views
 * reuse them.
 */
package com.evvario.mraid.adview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

@SuppressLint({ "NewApi" })
@SuppressWarnings({ "deprecation", "unused" })
public class AdView extends AdViewCore {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdView(Context context, AttributeSet attrs, String param) {
        super(context, attrs, param);
    }

    public AdView(Context context, String publisherID, String siteID,
            AdServerRequest adServerRequest) {
        super(context, publisherID, siteID, adServerRequest);
    }

    protected AdView(Context activityContext, boolean localContext, AdViewCore oldAdView) {
        super(activityContext, localContext, oldAdView);
    }

    /** Interstitial property **/
    private Integer showCloseButtonTime;

    /** Interstitial property **/
    private Integer autoCloseInterstitialTime;

    /** Interstitial property **/
    private Button closeButton;

    /** Interstitial property **/
    private Boolean isShowPhoneStatusBar;

    /** Overlay view property **/
    private OverlayConfig overlayConfig = null;

    /** AdType **/
    private String adType;

    // Builds the interstitial layout. It removes the ad view from its current parent, wraps it
    // with a close button in a new full-screen RelativeLayout, and adds that layout back to the
    // same parent. If closeButton is null, a new bottom-centred button is made for this call only;
    // the closeButton field is left as it was.
    private void openInterstitialForm(final Context activityContext,
            Integer showCloseButtonTime, Integer autoCloseInterstitialTime,
            Boolean isShowPhoneStatusBar, final AdView currentWebView,
            Button closeButton) {

        // The expand listener is told before any view is moved.
        if (getAdExpandListener() != null)
            getAdExpandListener().onExpand();

        // Null or negative values become 0, which means no hide timer is started below.
        if (autoCloseInterstitialTime == null
                || autoCloseInterstitialTime.intValue() < 0)
            autoCloseInterstitialTime = 0;

        // Null defaults to showing the status bar, so full-screen mode is never set in that case.
        if (isShowPhoneStatusBar == null)
            isShowPhoneStatusBar = true;

        // Stored in the inherited field, because the close listener needs this same parent later
        // to reset the UI flags.
        parentView = (ViewGroup) currentWebView.getParent();

        // A View can have only one parent, so it must be detached before it is added to
        // mainLayout; otherwise addView throws IllegalStateException.
        if (parentView != null)
            parentView.removeView(currentWebView);

        final RelativeLayout mainLayout = new RelativeLayout(activityContext);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        currentWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        mainLayout.addView(currentWebView);

        if (closeButton == null) {
            closeButton = new Button(activityContext);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                    RelativeLayout.TRUE);
            closeButton.setLayoutParams(layoutParams);
        }

        closeButton.setOnClickListener(new InterstitialCloseListener(this, mainLayout));

        // Starts hidden on every path; the cases below decide whether and when it shows.
        closeButton.setVisibility(View.INVISIBLE);
        mainLayout.addView(closeButton);

        // Null or negative (-1) leave the button hidden; 0 shows it at once. A positive value such
        // as 5 keeps it hidden and hands 5 to TimedShowCloseButton.
        if (showCloseButtonTime != null) {
            if (showCloseButtonTime.intValue() < 0) {
                closeButton.setVisibility(View.INVISIBLE);
            } else {
                if (showCloseButtonTime.intValue() <= 0)
                    closeButton.setVisibility(View.VISIBLE);
                else {
                    closeButton.setVisibility(View.INVISIBLE);
                    new TimedShowCloseButton(handler, closeButton,
                            showCloseButtonTime).start();
                }
            }
        }

        // For example, 3 makes CloseVisibilityTimer sleep 3000 ms and then hide the close button
        // again.
        if (autoCloseInterstitialTime.intValue() > 0) {
            new CloseVisibilityTimer(handler, autoCloseInterstitialTime,
                    closeButton).start();
        }

        if (parentView != null) {
            // The new layout is added to the parent the view came from, so the ad takes the old
            // view's place.
            parentView.addView(mainLayout);

            // Fullscreen only when the status bar is not shown; setSystemUiVisibility needs API 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isShowPhoneStatusBar) {
                parentView
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

        } else {
            // Here the ad view has already been removed and put into mainLayout, but nothing is
            // attached to the screen.
            Log.e("MRAID",
                    "Patent view was NULL unable to attach view");
        }
    }

    /**
     * Fills in the SDK version and user agent of the ad server request when
     * they are not set yet.
     */
    @Override
    protected void AutoDetectParameters(Context context) {
        // The base detection runs first; this override only fills the fields that are still null.
        super.AutoDetectParameters(context);

        // With no request, nothing is detected or cached.
        if (adserverRequest != null) {
            // The detector is a shared instance, so a value found once is reused by every later
            // view instead of being read again.
            AutoDetectParameters detector = AutoDetectParameters.getInstance();

            if (adserverRequest.getSDKVersion() == null) {
                if (detector.getVersion() == null) {
                    try {
                        // The detector is given a value only when the string is non-empty.
                        String version = "4.3.13";

                        if (version != null && version.length() > 0) {
                            adserverRequest.setSDKVersion(version);
                            detector.setVersion(version);
                        }

                    } catch (Exception ex) {
                        Log.e("MRAID", "sdkversion "
                                + ex.getMessage());
                    }
                } else
                    adserverRequest.setSDKVersion(detector.getVersion());
            }

            // The user agent is read from this view's web settings and cached only if it is
            // non-empty; otherwise the request keeps null.
            if (adserverRequest.getUseragent() == null) {
                if (detector.getUa() == null) {
                    String ua = this.getSettings().getUserAgentString();

                    if (ua != null && ua.length() > 0) {
                        adserverRequest.setUseragent(ua);
                        detector.setUa(ua);
                    }
                } else
                    adserverRequest.setUseragent(detector.getUa());
            }
        }
    }

    /**
     * Hides the view when it is shown as an interstitial.
     */
    @Override
    protected void InterstitialClose() {
        // Only views opened through showInterstitial are hidden. The hide is posted to the handler
        // so that it runs on the handler's thread.
        if (this.isInterstitial)
        this.handler.post(new InterstitialHideRunnable(this));
    }

    public Integer getAutoCloseInterstitialTime() {
        return autoCloseInterstitialTime;
    }

    public Button getCloseButton() {
        return closeButton;
    }

    public Boolean getIsShowPhoneStatusBar() {
        return isShowPhoneStatusBar;
    }

    public String getMadsAdType() {
        return adType;
    }

    public String getOverlayAlignment() {
        if (overlayConfig != null)
            return overlayConfig.getAlignment();

        return null;
    }

    public OverlayConfig getOverlayConfig() {
        return overlayConfig;
    }

    // Without a config, width and height return 0f, while alignment and position return null.
    public Float getOverlayHeight() {
        if (overlayConfig != null)
            return overlayConfig.getHeight();
        else
            return 0f;
    }

    public String getOverlayPosition() {
        if (overlayConfig != null)
            return overlayConfig.getPosition();

        return null;
    }

    public Float getOverlayWidth() {
        if (overlayConfig != null)
            return overlayConfig.getWidth();
        else
            return 0f;
    }

    public Integer getShowCloseButtonTime() {
        return showCloseButtonTime;
    }

    // adserverRequest is dereferenced directly, so it must be non-null here and in setUA.
    public String getUA() {
        return adserverRequest.getUseragent();
    }

    // Replaces any existing config with a fresh one that holds the defaults, which discards
    // earlier overlay settings.
    public void initOverlayView() {
        overlayConfig = new OverlayConfig(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The orientation listener is stopped before the base class detaches the view.
        mDisplayController.stopOrientationListener();
        super.onDetachedFromWindow();
    }

    public void setAutoCloseInterstitialTime(Integer autoCloseInterstitialTime) {
        this.autoCloseInterstitialTime = autoCloseInterstitialTime;
    }

    public void setCloseButton(Button closeButton) {
        this.closeButton = closeButton;
    }

    public void setIsShowPhoneStatusBar(Boolean isShowPhoneStatusBar) {
        this.isShowPhoneStatusBar = isShowPhoneStatusBar;
    }

    public void setJSONUtilityInterface(JSONUtilityInterface jsonui) {
        super.setJSONUtilityInterface(jsonui);
    }

    // The type is kept locally and also passed to the base class through setAdtype.
    public void setMadsAdType(String adType) {
        this.adType = adType;
        this.setAdtype(adType);
    }

    // Each overlay setter creates the config on demand. For example, setOverlayWidth(320f) on a
    // fresh view leaves alignment "center", position "top" and height 0.
    public void setOverlayAlignment(String alignment) {
        if (overlayConfig == null)
            overlayConfig = new OverlayConfig(this);

        overlayConfig.setAlignment(alignment);
    }

    public void setOverlayHeight(Float height) {
        if (overlayConfig == null)
            overlayConfig = new OverlayConfig(this);

        overlayConfig.setHeight(height);
    }

    public void setOverlayPosition(String position) {
        if (overlayConfig == null)
            overlayConfig = new OverlayConfig(this);

        overlayConfig.setPosition(position);
    }

    public void setOverlayWidth(Float width) {
        if (overlayConfig == null)
            overlayConfig = new OverlayConfig(this);

        overlayConfig.setWidth(width);
    }

    public void setShowCloseButtonTime(Integer showCloseButtonTime) {
        this.showCloseButtonTime = showCloseButtonTime;
    }

    public void setUA(String userAgent) {
        adserverRequest.setUseragent(userAgent);
    }

    // isInterstitial must be set first, because InterstitialClose does nothing unless it is true.
    public void showInterstitial() {
        // show as interstitial using the webview main as a dialog
        this.isInterstitial = true;
        openInterstitialForm(getContext(), showCloseButtonTime,
                autoCloseInterstitialTime, isShowPhoneStatusBar, this,
                closeButton);
    }

    //-----------------------------------------------------------------------------
    //  Class for overly view propreties
    //

    public static class OverlayConfig
    {
        String alignment;
        String position;
        Float width;
        Float height;
        final AdView view;

        /**
         * Defaults are a centred position at the top, with width and height 0.
         */
        public OverlayConfig(AdView view) {
            this.view = view;
            this.alignment = "center";
            this.position = "top";
            this.width = 0f;
            this.height = 0f;
        }

        public String getAlignment() {
            return alignment;
        }

        public Float getHeight() {
            return height;
        }

        public String getPosition() {
            return position;
        }

        public Float getWidth() {
            return width;
        }

        public void setAlignment(String alignment) {
            this.alignment = alignment;
        }

        public void setHeight(Float height) {
            this.height = height;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setWidth(Float width) {
            this.width = width;
        }


    }

    // Closes the interstitial when the button is clicked. It tells the expand listener, empties
    // and hides the wrapper layout, and resets the system UI flags.
    static class InterstitialCloseListener implements View.OnClickListener {

        final AdView view;
        final RelativeLayout mainLayout;

        InterstitialCloseListener(AdView view, RelativeLayout relativeLayout) {
            this.view = view;
            mainLayout = relativeLayout;
        }

        public void onClick(View v) {
            // onClose is called before the views are removed.
            if (this.view.getAdExpandListener() != null) {
                this.view.getAdExpandListener().onClose();
            }

            // This removes the ad view and the button from the wrapper. The wrapper itself stays
            // in the parent, but it becomes invisible.
            mainLayout.removeAllViews();
            mainLayout.setVisibility(View.INVISIBLE);

            // setSystemUiVisibility replaces the flags, so setting LAYOUT_STABLE drops the
            // FULLSCREEN flag that openInterstitialForm may have set. This uses the parentView
            // stored when the form was opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.view.parentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    // Hides the whole ad view when it is posted from InterstitialClose.
    static class InterstitialHideRunnable implements Runnable{
        final AdView view;

        InterstitialHideRunnable(AdView view) {
            this.view = view;
        }

        public void run() {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
