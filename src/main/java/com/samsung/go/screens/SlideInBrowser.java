/*
 * A RelativeLayout panel holding a WebView that slides in from the right edge of the screen to
 * show a page and slides back out when closed. openDisclaimer and openQuickStart build a URI from
 * the locale settings and pass it to openUri. openUri tracks the page, blanks the WebView, then
 * either animates the panel in (handing the URI to SlideInListener) or, if the panel is already
 * showing, hands the URI straight to the WebViewClient. onFinishInflate must have run before
 * openUri or close, because it looks up the child views and creates the webViewClient that both
 * rely on.
 */
package com.samsung.go.screens;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.samsung.go.Go;
import com.samsung.go.R;
import com.samsung.go.data.AppSettings;
import com.samsung.go.data.SettingLabels;
import com.samsung.util.device.DeviceUtils;

public class SlideInBrowser extends RelativeLayout {

	/**
	 * Shared by every instance and null until the first getExternalLinkScript call; after that the
	 * same prefixed string is returned without reading the resource again.
	 */
	private static String prefixerScript;

	WebView webView;
	ProgressBar progressBar;
	View backButton;
	View forwardButton;
	WebViewClient webViewClient;

	public static String getExternalLinkScript(Context context) {
		// Loaded once from the raw resource and shared afterwards.
		if (prefixerScript == null) {
			prefixerScript = "javascript: "
					+ DeviceUtils.readRawResource(context, R.raw.external_link_prefixer);
		}
		return prefixerScript;
	}

	public void openDisclaimer() {
		int mode = Go.get(getContext()).settings.localeSettings.getDisclaimerMode();

		// Modes 1 to 4 map to entries 0 to 3 of disclaimer_uris, so mode 2 opens uris[1]; any
		// other mode, including 0, opens nothing.
		if (mode >= 1 && mode <= 4) {
			String[] uris = getResources().getStringArray(R.array.disclaimer_uris);
			openUri(uris[mode - 1]);
		}
	}

	public void openUri(String uri) {
		Go.get(getContext()).tracker.trackPage(getContext(), uri);

		// Blanking before clearHistory keeps the previous page out of view during the slide and
		// drops its history before the new page loads.
		webView.loadUrl("about:blank");
		webView.clearHistory();

		if (getVisibility() != View.VISIBLE) {
			// The animation runs x from the full screen width (just off the right edge) to 0; the
			// panel is made visible before start so the whole slide is seen.
			Animator slideIn = ObjectAnimator.ofFloat(this, "x", getContext()
					.getResources().getDisplayMetrics().widthPixels, 0);
			slideIn.addListener(new SlideInListener(this, uri));
			setVisibility(View.VISIBLE);
			slideIn.start();
		} else {
			// Already open: no animation, the client's override handler receives the URI directly.
			webViewClient.shouldOverrideUrlLoading(webView, uri);
		}
	}

	public SlideInBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void openQuickStart() {
		AppSettings settings = Go.get(getContext()).settings;
		
		// Language and region come from label arrays indexed by the stored settings; region and
		// brand are lower-cased, and all four values fill quick_start_uri in the order lang,
		// region, brand, model.
		String lang = SettingLabels.LANGUAGE_CODES[settings.localeSettings.getLanguageIndex()];
		String region = SettingLabels.REGION_CODES[settings.localeSettings.getRegionIndex()].toLowerCase();
		String brand = DeviceUtils.getBrand(getContext()).toLowerCase();
		String model = DeviceUtils.getModel();
		String uri = getResources().getString(R.string.quick_start_uri, lang, region, brand, model);
		openUri(uri);
	}

	/**
	 * Returns true only when a slide-out starts and false when the panel is already hidden; the
	 * close event is tracked in both cases.
	 */
	public boolean close() {
		Go.get(getContext()).tracker.trackEvent(getContext(), "slide_in_close");

		if (getVisibility() == View.VISIBLE) {
			Animator slideOut = ObjectAnimator.ofFloat(this, "x", 0,
					getContext().getResources().getDisplayMetrics().widthPixels);
			slideOut.addListener(new SlideOutListener(this));
			slideOut.start();
			return true;
		} else
			return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		OnClickListener closer = new CloseClickListener(this);

		findViewById(R.id.left).setOnClickListener(closer);
		findViewById(R.id.close).setOnClickListener(closer);
		findViewById(R.id.back).setOnClickListener(
				new BackClickListener(this));
		// Back and forward views are kept in fields as well as getting click listeners.
		backButton = findViewById(R.id.back);
		findViewById(R.id.forward).setOnClickListener(
				new ForwardClickListener(this));
		forwardButton = findViewById(R.id.forward);
		findViewById(R.id.refresh).setOnClickListener(new RefreshClickListener(this));
		progressBar = findViewById(R.id.progress);
		// The progress bar starts hidden.
		progressBar.setVisibility(GONE);

		webView = findViewById(R.id.web);
		// MainScreen syncs the WebView's cookies from onResume on.
		CookieSyncManager.createInstance(getContext());
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setEnableSmoothTransition(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webViewClient = new BrowserWebViewClient(
				this);

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new BrowserChromeClient(this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View left = findViewById(R.id.left);

		if (DeviceUtils.isTablet(getContext())) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Set before super.onMeasure so the layout uses it: on a 1200 px wide tablet the left
			// view gets 800 px, on phones it gets no width.
			left.getLayoutParams().width = width * 2 / 3;
		} else {
			left.getLayoutParams().width = 0;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
