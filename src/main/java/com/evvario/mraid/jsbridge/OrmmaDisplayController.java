/*
 * Exposes display-related calls to the ad's JavaScript through @JavascriptInterface methods, and
 * forwards the resulting actions to the ad view held by the base controller. Geometry queries
 * return hand-built JSON strings whose pixel values are divided by the display density captured at
 * construction. Orientation listening is reference-counted: a configuration-change receiver is
 * registered on the ad's context and unregistered when the count falls back to zero. Stored
 * orientation properties are applied to the hosting activity only while the ad is interstitial or
 * expanded. Expand, close, hide, open and media calls notify optional listeners on the ad view
 * before delegating to it.
 */
package com.evvario.mraid.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.evvario.mraid.interfaces.AdViewCoreInterface;
import com.evvario.mraid.interfaces.AdViewCoreInterface.ViewState;
import com.evvario.mraid.jsbridge.util.OrmmaConfigurationBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class OrmmaDisplayController extends OrmmaController {
    private static final String LOG_TAG = "OrmmaDisplayController";
    /**
     * Number of startOrientationListener calls not yet matched by stopOrientationListener; the
     * receiver is torn down only when this drops to zero.
     */
    private int mOrientationListenerCount = 0;
    private IntentFilter mConfigurationFilter;
    private OrmmaConfigurationBroadcastReceiver mConfigurationBroadCastReceiver;
    private WindowManager mWindowManager;
    /**
     * Display density read once in the constructor; every size sent to JavaScript is pixels
     * divided by it, e.g. 480 px at density 3.0 becomes 160.0.
     */
    private float mDensity;
    /**
     * Recorded once by setDefaultPosition in density units; while null, getDefaultPosition returns
     * an empty string.
     */
    private Dimensions defaultPosition;

    private boolean allowOrientationChange = true;
    /**
     * Shared by the constructor, getScreenSize and onOrientationChanged, each of which refreshes
     * it from the display before reading it.
     */
    private DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Holds an ActivityInfo constant; SCREEN_ORIENTATION_SENSOR is the value used for the "none"
     * setting.
     */
    private int forceOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    /**
     * Maps the stored constant back to the string form reported by getOrientationProperties; any
     * constant other than portrait or landscape reports "none".
     */
    private String translateOrientationToMRaid2() {
        if (forceOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            return "none";
        } else if (forceOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return "portrait";
        } else if (forceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return "landscape";
        } else {
            return "none";
        }
    }

    public OrmmaDisplayController(AdViewCoreInterface adView, Context context) {
        super(adView, context);

        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @JavascriptInterface
    public void startOrientationListener() {
        Log.d("MRAID", "Starting orientationListener");
        // A fresh receiver and filter are built when the count is zero, and also after
        // stopAllOrientationListeners nulled them, since that call leaves the count unchanged.
        if (mOrientationListenerCount == 0
                || mConfigurationBroadCastReceiver == null
                || mConfigurationFilter == null) {
            mConfigurationBroadCastReceiver = new OrmmaConfigurationBroadcastReceiver(this);
            mConfigurationFilter = new IntentFilter();
            mConfigurationFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        }

        // The count goes up before registration is tried, so a start whose registration fails
        // still needs a matching stop.
        ++mOrientationListenerCount;

        try {
            // Registration runs on every start, even when the receiver already existed from an
            // earlier call.
            mOrmmaView.getAdContext().registerReceiver(mConfigurationBroadCastReceiver,
                    mConfigurationFilter);
        } catch (Exception e) {
            Log.e("MRAID", "startOrientationListener: " + e.getMessage());
            // dont crash
        }
    }

    @JavascriptInterface
    public void stopOrientationListener() {
        // Extra stops at zero are ignored, so the count never goes negative.
        if (mOrientationListenerCount > 0) {
            --mOrientationListenerCount;

            if (mOrientationListenerCount == 0) {
                stopAllOrientationListeners();
            }
        }
    }

    @JavascriptInterface
    public void stopAllOrientationListeners() {
        try {
            // Failures while unregistering are only logged, so the fields below are always
            // cleared.
            if (mConfigurationBroadCastReceiver != null && mOrmmaView.getAdContext() != null) {
                mOrmmaView.getAdContext().unregisterReceiver(mConfigurationBroadCastReceiver);
            }
        } catch (Throwable t) {
            Log.e("MRAID", "Error unregistering reciever", t);
        }

        // Clearing these makes the next startOrientationListener build a new receiver and filter.
        mConfigurationBroadCastReceiver = null;
        mConfigurationFilter = null;
    }

    @JavascriptInterface
    public void close() {
        Log.w("MRAID", "Bridge message: Closing view");
        // The listener is told before any state checks, so it hears every close request, including
        // those on a view that is neither expanded nor interstitial.
        if (mOrmmaView.getAdExpandListener() != null) mOrmmaView.getAdExpandListener().onClose();

        // When the ad was expanded into its own activity, that activity is finished and the view
        // is returned to its original context before mOrmmaView.close runs.
        if (mOrmmaView.getViewState().equals(ViewState.EXPANDED)) {
            if (mOrmmaView.isExpandInActivity()) {
                Log.w("MRAID", "Finishing off parent activity");
                Activity a = (Activity) mOrmmaView.getAdContext();
                a.finish();

                mOrmmaView.restoreOriginalContext();
            }
        }

        // Interstitials always own their activity, so closing one finishes that activity whatever
        // the view state.
        if (mOrmmaView.isInterstitial()) {
            Log.w("MRAID", "CLOSE: Finishing off Interstitial parent activity");
            Activity a = (Activity) mOrmmaView.getAdContext();
            a.finish();
        }

        mOrmmaView.close();
    }

    @JavascriptInterface
    public String dimensions() {
        // Edges come from the view's own getTop/getLeft/getBottom/getRight, which are relative to
        // its parent, divided by density; e.g. top 300 px at density 2.0 gives 150.0.
        return "{ "
                + "\"top\" :"
                + String.valueOf(mOrmmaView.getTop() / mDensity)
                + ","
                + "\"left\" :"
                + String.valueOf(mOrmmaView.getLeft() / mDensity)
                + ","
                + "\"bottom\" :"
                + String.valueOf(mOrmmaView.getBottom() / mDensity)
                + ","
                + "\"right\" :"
                + String.valueOf(mOrmmaView.getRight() / mDensity)
                + "}";
    }

    @JavascriptInterface
    public void expand(String url, String properties) {
        Log.d("MRAID", "Expand: " + url + " " + properties);

        if (mOrmmaView.getAdExpandListener() != null) mOrmmaView.getAdExpandListener().onExpand();

        Dimensions dim;
        Properties props;
        try {
            dim = new Dimensions();

            // The properties string must be a JSON object; a parse failure lands in the
            // JSONException branch below and is reported to the page.
            props = (Properties) getFromJSON(new JSONObject(properties), Properties.class);

            dim.width = props.width;
            dim.height = props.height;

            dim.x = 0;
            dim.y = 0;

            int coords[] = new int[2];

            // A negative width or height in the properties means keeping the view's current pixel
            // size, e.g. width -1 on a 320 px view gives 320.
            if (dim.height < 0)
                dim.height = mOrmmaView.getHeight();

            if (dim.width < 0)
                dim.width = mOrmmaView.getWidth();

            mOrmmaView.getLocationInWindow(coords);

            if (dim.x < 0)
                dim.x = coords[0];

            if (dim.y < 0) {
                View content = ((Activity) mOrmmaView.getAdContext()).
                        findViewById(android.R.id.content);
                int offset = content.getTop();
                dim.y = coords[1] - offset;
            }

            mOrmmaView.expand(dim, url, props);
        } catch (NumberFormatException nfe) {
            Log.e("MRAID JS BRIDGE", "Error on expand NumberFormatException", nfe);
            mOrmmaView.injectJavaScript("Ormma.fireError(\"expand\",\"Wrong number\")");
        } catch (JSONException ex) {
            Log.e("MRAID JS BRIDGE", "Error on expand error in JSON format", ex);
            mOrmmaView.injectJavaScript("Ormma.fireError(\"expand\",\"Wrong JSON format\")");
        } catch (Exception ex) {
            Log.e("MRAID JS BRIDGE", "Error while attempting to expand ad", ex);
            mOrmmaView.injectJavaScript("Ormma.fireError(\"expand\",\"Internal error\")");
        }
    }

    @JavascriptInterface
    public String getCurrentPosition() {
        Log.d("CURRENT POSIITON == ", "" + mOrmmaView.getLeft() + "x" + mOrmmaView.getTop());

        // getLocationOnScreen gives absolute screen coordinates, unlike the parent-relative edges
        // used by dimensions().
        int pos[] = new int[2];
        ((View) mOrmmaView).getLocationOnScreen(pos);

        Log.d("CURRENT POSIITON ON SCREEN == ", "" + pos[0] + "x" + pos[1]);

        // Example: a 640x100 px view at screen (0, 150) with density 2.0 reports x 0.0, y 75.0,
        // width 320.0, height 50.0.
        return "{ "
                + "\"x\": " + (pos[0] / mDensity) +
                ", \"y\": " + (pos[1] / mDensity) +
                ", \"width\": " + (mOrmmaView.getWidth() / mDensity) +
                ", \"height\": " + (mOrmmaView.getHeight() / mDensity) + " }";
    }

    /**
     * Only the first call records anything, so the stored value keeps the initial placement. The h
     * and w arguments are pixels that get truncated after division, e.g. w 321 at density 2.0
     * becomes 160.
     */
    public void setDefaultPosition(float h, float w) {
        if (defaultPosition == null) {
            int pos[] = new int[2];
            ((View) mOrmmaView).getLocationOnScreen(pos);

            defaultPosition = new Dimensions();
            defaultPosition.x = (int) (pos[0] / mDensity);
            defaultPosition.y = (int) (pos[1] / mDensity);
            defaultPosition.width = (int) (w / mDensity);
            defaultPosition.height = (int) (h / mDensity);
        }
    }

    @JavascriptInterface
    public String getDefaultPosition() {
        // Before setDefaultPosition has run, an empty string is returned instead of JSON.
        return defaultPosition != null ?
                "{ \"x\": " + defaultPosition.x +
                        ", \"y\": " + defaultPosition.y +
                        ", \"width\": " + defaultPosition.width +
                        ", \"height\": " + defaultPosition.height + "}" :
                "";
    }

    @JavascriptInterface
    public String getMaxSize() {
        // Reports the whole display size, exactly as getScreenSize computes it.
        return getScreenSize();
    }

    @JavascriptInterface
    public int getOrientation() {

        // This local shadows the shared metrics field, so the field is left untouched by this
        // call.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        final int widthPixels = metrics.widthPixels;
        final int heightPixels = metrics.heightPixels;

        // A square display matches neither branch and reports -1; e.g. 1080x1920 reports 0, and
        // 1920x1080 reports 90.
        int orientation = -1;

        if (widthPixels > heightPixels) // Landscape
        {
            orientation = 90;
        } else if (heightPixels > widthPixels) // Portrait
        {
            orientation = 0;
        }

        return orientation;
    }

    @JavascriptInterface
    public String getOrientationProperties() {
        return "{"
                + "allowOrientationChange: "
                + allowOrientationChange
                + ", forceOrientation: \""
                + translateOrientationToMRaid2() + "\"}";
    }

    @JavascriptInterface
    public String getPlacementType() {
        // The placement type follows only the view's interstitial flag.
        return mOrmmaView.isInterstitial() ? "interstitial" : "inline";
    }

    @JavascriptInterface
    public String getScreenSize() {
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The metrics are refreshed on each call so the result follows rotation; e.g. 1080x1920 px
        // at density 3.0 gives 360.0 by 640.0.
        return "{ \"width\": " + metrics.widthPixels / mDensity
                + ", \"height\": " + metrics.heightPixels / mDensity
                + "}";
    }

    @JavascriptInterface
    public String getSize() {
        return "{ " + "\"width\": " + mOrmmaView.getWidth() / mDensity + ", " + "\"height\": " + mOrmmaView.getHeight()
                / mDensity + "}";
    }

    @JavascriptInterface
    public void getState() {
        mOrmmaView.getState();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // The status bar height is looked up by resource name in the android package; 0 is
        // returned when no such resource exists.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @JavascriptInterface
    public boolean getViewable() {
        // Viewability is judged only from the view's own visibility flag, not from whether it is
        // on screen.
        return mOrmmaView.getVisibility() == View.VISIBLE;
    }

    @JavascriptInterface
    public void hide() {
        // An interstitial has custom close turned off and its activity finished, while an inline
        // ad is hidden by the view itself.
        if (mOrmmaView.isInterstitial()) {
            Log.w("MRAID", "HIDE: Finishing off Interstitial parent activity");
            mOrmmaView.useCustomClose(false);
            Activity a = (Activity) mOrmmaView.getAdContext();
            a.finish();
        } else mOrmmaView.hide();
    }

    /**
     * Restores the same values the fields start with: rotation allowed, no forced orientation.
     */
    public void setDefaultOrientationProperties() {
        allowOrientationChange = true;
        forceOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    public void executeRotationProperties() {
        Log.d("MRAID", "Allow orientation change? " + isAllowOrientationChange());

        // The ad context must be an Activity for the requested orientation to be set.
        Activity a = (Activity) mOrmmaView.getAdContext();
        // The forced orientation is applied first. If rotation is disallowed and nothing is
        // forced, NOSENSOR then replaces SENSOR so the screen stops following the device sensor.
        a.setRequestedOrientation(getForceOrientation());

        if (!isAllowOrientationChange() && getForceOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    @JavascriptInterface
    public void setOrientationProperties(boolean allow, String orientation) {
        Log.d("MRAID setOrientationProperties ", "allow orientation change : " + allow
                + ", forceOrientation :" + orientation);

        allowOrientationChange = allow;

        // Matching ignores case, and any unrecognised string is treated like "none".
        if (orientation.equalsIgnoreCase("none"))
            forceOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        else if (orientation.equalsIgnoreCase("portrait"))
            forceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        else if (orientation.equalsIgnoreCase("landscape"))
            forceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        else
            forceOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

        // Settings take effect at once only for interstitial or expanded ads; otherwise they are
        // just stored until executeRotationProperties runs.
        if (mOrmmaView.isInterstitial() || mOrmmaView.getViewState().equals(ViewState.EXPANDED))
            executeRotationProperties();
    }

    public boolean isAllowOrientationChange() {
        return allowOrientationChange;
    }

    public int getForceOrientation() {
        return forceOrientation;
    }

    @JavascriptInterface
    public boolean isVisible() {
        return mOrmmaView.getVisibility() == View.VISIBLE;
    }

    @JavascriptInterface
    public void open(String url) {
        boolean isOk = true;

        // A registered listener can veto the open; with no listener the URL is always opened.
        if (mOrmmaView.getShouldOpenUrlListener() != null)
            isOk = mOrmmaView.getShouldOpenUrlListener().shouldOpenUrlListener();

        if (isOk) {
            try {
                // The open event is fired before the intent is built, so it is reported even when
                // starting the activity later fails.
                mOrmmaView.ormmaEvent("open", "url=" + url);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
                Log.d("OPEN URI PARSE ", "== " + Uri.parse(url.toString()));

                // URLs starting with "sms" or "email" notify the full-screen message listener
                // before the activity is launched.
                if (url != null && (url.startsWith("sms") || url.startsWith("email")) &&
                        mOrmmaView.getOnMessageFullScreenListener() != null)
                    mOrmmaView.getOnMessageFullScreenListener().onMessageFullScreenStart();

                mOrmmaView.getAdContext().startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including no activity able to handle the URI, is reported to the
                // page with the exception text.
                mOrmmaView.injectJavaScript("Ormma.fireError(\"open\",\"Cannot open this URL: " + e + "\")");
            }
        }
    }

    @JavascriptInterface
    public void openMap(String url, boolean fullscreen) {
        // The event string carries both arguments as key=value pairs separated by a semicolon
        // before the view opens the map.
        mOrmmaView.ormmaEvent("openmap", "url=" + url + ";fullscreen=" + String.valueOf(fullscreen));
        Log.d(LOG_TAG, "openMap: url: " + url);
        mOrmmaView.openMap(url, fullscreen);
    }

    @JavascriptInterface
    public void playAudio(String url, boolean autoPlay, boolean controls, boolean loop,
                          boolean position, String startStyle, String stopStyle) {
        Log.d(LOG_TAG, "playAudio: url: " + url + " autoPlay: " + autoPlay +
                " controls: " + controls + " loop: " + loop + " position: " + position +
                " startStyle: " + startStyle + " stopStyle: " + stopStyle);

        // Invalid URLs are dropped without any error being reported to the page.
        if (URLUtil.isValidUrl(url)) {
            mOrmmaView.playAudio(url, autoPlay, controls, loop, position, startStyle, stopStyle);
        }
    }

    @JavascriptInterface
    public void playVideo(String url, boolean audioMuted, boolean autoPlay, boolean controls, boolean loop,
                          int[] bounds, String startStyle, String stopStyle) {
        // The expand listener is notified before the URL is checked, so it fires even when no
        // video is played.
        if (mOrmmaView.getAdExpandListener() != null) mOrmmaView.getAdExpandListener().onExpand();

        Log.d(LOG_TAG, "playVideo: url: " + url + " audioMuted: " + audioMuted +
                " autoPlay: " + autoPlay + " controls: " + controls + " loop: " + loop +
                " x: " + bounds[0] + " y: " + bounds[1] + " width: " + bounds[2] + " height: " + bounds[3] +
                " startStyle: " + startStyle + " stopStyle: " + stopStyle);

        Dimensions dimensions = null;

        // bounds must hold four values (x, y, width, height); an x of -1 means no bounds, and null
        // dimensions are passed on.
        if (bounds[0] != -1) {
            dimensions = new Dimensions();
            dimensions.x = bounds[0];
            dimensions.y = bounds[1];
            dimensions.width = bounds[2];
            dimensions.height = bounds[3];
        }

        if (URLUtil.isValidUrl(url)) {
            mOrmmaView.playVideo(url, audioMuted, autoPlay, controls, loop, dimensions, startStyle, stopStyle);
            Log.e("MRAID", "I GET HERE!!");
        } else {
            Log.d(LOG_TAG, "invalid url: " + url);
        }
    }

    @JavascriptInterface
    public void resize(int w, int h) {
        Log.d("MRAID", "MRaid1 Resizing with [" + w + "x" + h + "]");

        try {
            // The request is clamped to the screen size in density units, e.g. 500x100 on a
            // 360x640 screen becomes 360x100. If the size lookup throws, the unclamped request is
            // used because the exception is only logged.
            String maxSize = getMaxSize();

            Dimensions mSize = (Dimensions) getFromJSON(new JSONObject(maxSize), Dimensions.class);
            int mWidth = mSize.width;
            int mHeight = mSize.height;

            if (w > mWidth)
                w = mWidth;

            if (h > mHeight)
                h = mHeight;

        } catch (Exception e) {
            Log.e("MRAID", "Error while resizing", e);
        }

        mOrmmaView.resize(w, h);
    }

    @JavascriptInterface
    public void resizeMRaid2(int w, int h, int offsetX, int offsetY, boolean allowOffscreen,
                             String customClosePosition) {
        Log.d("MRAID", "MRaid2 Resizing with [" + w + "x" + h + "]" + " offsetX:" + offsetX + " offsetY: " + offsetY + " allowOffscreen: " + allowOffscreen + " customClosePosition:" + customClosePosition);

        // All arguments are passed through unchanged, with false added as the final argument.
        mOrmmaView.resizeMRaid2(w, h, offsetX, offsetY, allowOffscreen, customClosePosition, false);
    }

    @JavascriptInterface
    public void show() {
        mOrmmaView.showAdView();
    }

    @JavascriptInterface
    public void useCustomClose(boolean customClose) {
        mOrmmaView.useCustomClose(customClose);
    }

    @JavascriptInterface
    public void onOrientationChanged(int orientation) {
        // The page is told about the orientation first, then a sizeChange event follows with the
        // refreshed screen size in density units.
        mOrmmaView.injectJavaScript("mraid.gotOrientationChange(" + orientation + ")");
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mOrmmaView.ormmaEvent("sizeChange", "width=" + metrics.widthPixels / mDensity + ";height=" + metrics.heightPixels / mDensity);
    }
}
