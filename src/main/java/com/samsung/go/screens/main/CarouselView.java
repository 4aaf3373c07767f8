/*
 * A ViewGroup that arranges PageView cards around a virtual ring and redraws their position every
 * frame from the angle a RotationAnimation reports. initialize must be called first: it stores the
 * host, angle provider and related bars, creates the gesture handler, and adds one PageView per
 * stored page followed by an overlay. refresh and updatePage rebuild or edit the pages list while
 * keeping child views in the same order as that list, with the overlay after the pages. Touches go
 * to a TouchTracker on the front card while the host is paused; otherwise the gesture handler
 * turns drags into rotation. expand and collapse restart a 400 ms scale animation that drawChild
 * reads.
 */
package com.samsung.go.screens.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.samsung.go.Go;
import com.samsung.go.R;
import com.samsung.go.data.pages.PageInfo;
import com.samsung.go.data.pages.PageStore;
import com.samsung.go.screens.main.loading.LoadingLayout;
import com.samsung.go.screens.main.page.PageContent;
import com.samsung.go.screens.main.page.PageView;
import com.samsung.util.ListListener;
import com.samsung.util.MathUtils;
import com.samsung.util.TitleListener;
import com.samsung.util.device.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CarouselView extends ViewGroup {
	MainSection host;
	com.samsung.util.ui.rotation.RotationGestureHandler gestureDetector;
	com.samsung.util.ui.rotation.RotationAnimation angleProvider;
	LoadingLayout loadingLayout;
	ScrollerTitle scrollerTitle;
	MainBar mainBar;
	List<PageView> pages;

	/**
	 * Receives a second copy of each card drawn in a shadow pass, through its offscreenCanvas,
	 * while it is visible.
	 */
	private final CarouselOverlay overlay;
	/**
	 * Last laid-out size; starting at -1 makes the first layout always invalidate.
	 */
	private int lastWidth = -1;
	private int lastHeight = -1;
	private boolean dragging = false;
	/**
	 * True from an ACTION_DOWN the TouchTracker accepted until the next up or cancel; while true
	 * the gesture handler does not see events.
	 */
	private boolean touchConsumed = false;
	private final com.samsung.util.ui.rotation.TouchTracker touchTracker = new com.samsung.util.ui.rotation.TouchTracker();
	private final Paint paint = new Paint(
			Paint.ANTI_ALIAS_FLAG);
	/**
	 * Runs from black at x = 0 to transparent at x = 1; shaderMatrix stretches it across the
	 * shaded strip before each use.
	 */
	private final Shader gradientShader = new LinearGradient(0, 0, 1, 0,
			Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
	private final Matrix shaderMatrix = new Matrix();
	private final Rect clipRect = new Rect();

	public CarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		overlay = new CarouselOverlay(
				this, context);
	}

	/**
	 * Returns the result of the normal draw; the extra draw into the overlay's offscreen canvas
	 * happens only on a shadow pass with the overlay visible.
	 */
	private boolean drawChildWithShadow(PageView child, Canvas canvas,
			long drawingTime, boolean shadowPass) {
		boolean result = super.drawChild(canvas, child, drawingTime);

		if (shadowPass && overlay.getVisibility() == View.VISIBLE)
			super.drawChild(overlay.offscreenCanvas, child, drawingTime);

		return result;
	}

	public List<PageView> getPages() {
		return pages;
	}

	public void rotateTo(int angle) {
		gestureDetector.rotateTo(angle);
	}

	public void selectPageById(int id, boolean instantlyRotate,
			boolean allowRefresh) {
		// Only the first page with a matching id is selected, and the selection is posted rather
		// than run now.
		for (int i = 0; i < pages.size(); ++i)
			if (pages.get(i).getPage().id == id) {
				selectPageDelayed(i, instantlyRotate, allowRefresh);
				break;
			}
	}

	public void updatePage(PageInfo page) {
		if (page.isEnabled()) {
			PageStore store = Go.get(getContext()).content.pageStore;
			// The page's position in the store decides where its view goes, so views stay in store
			// order.
			int pageOrder = store.indexOf(page);

			PageView child = new PageView(getContext());
			child.bind(host, this, page);
			child.activate(new NewPageLoadedCallback(
					this), 100, true, true);

			// Skips every existing page whose store index is at most the new one: with store
			// indices 0, 2, 5 and a new page at 3, i ends at 2 and the page lands between 2 and 5.
			int i = 0;
			while (i < pages.size()
					&& store.indexOf(pages.get(i).getPage()) <= pageOrder)
				++i;

			// Same index in the list and among the children keeps the two aligned.
			pages.add(i, child);
			addView(child, i);

			// The first page to appear is selected automatically.
			if (pages.size() == 1)
				selectPageDelayed(0, false, false);
		} else {
			// Pages are removed by URL; any exception while comparing or removing, for example
			// from a null url, is swallowed.
			for (int i = 0; i < pages.size(); ++i)
				try {
					if (pages.get(i).getPage().url.equals(page.url)) {
						pages.remove(i);
						removeViewAt(i);
					}
				} catch (Exception e) {
					// Ignore.
				}

			// The host is told of changes only after a removal.
			host.onPagesChanged();
		}
	}

	long animationStartTime;
	boolean expanding;

	public void initialize(MainSection host,
			com.samsung.util.ui.rotation.RotationAnimation angleProvider,
			LoadingLayout loadingLayout, ScrollerTitle scrollerTitle,
			MainBar mainBar) {
		
		this.host = host;
		this.angleProvider = angleProvider;
		gestureDetector = new CarouselGestureHandler(
				this, angleProvider, 1L, false);
		this.loadingLayout = loadingLayout;
		this.scrollerTitle = scrollerTitle;
		this.mainBar = mainBar;

		PageStore store = Go.get(getContext()).content.pageStore;
		pages = new Vector<PageView>();

		for (PageInfo page : store.getPages()) {
			PageView child = new PageView(getContext());
			child.bind(host, this, page);
			pages.add(child);
		}

		for (PageView child : pages)
			addView(child);

		// Added after the pages, so it draws above them and page indices among the children match
		// the pages list.
		addView(overlay);

		// A start time of 0 with expanding set makes the elapsed fraction huge, which drawChild
		// clamps to 1, so cards appear fully expanded without animating.
		animationStartTime = 0;
		expanding = true;
		invalidate();
	}

	public void refresh(final boolean instantlyRotate,
			Integer selectedPageId, final MainBar loadingProgressHolder,
			final TitleListener title, final ListListener<String> destinationPageUrls,
			final int savedScrollAngle) {

		// Map the new page collection over the old collection.
		Map<Integer, PageView> oldPages = new HashMap<Integer, PageView>();

		// Keyed by page id; if two views share an id, the later one wins.
		for (PageView child : pages)
			oldPages.put(child.getPage().id, child);

		// Create a new set of page views: reuse the old view registered for
		// the same page ID, or create a new one if there is no match.
		List<PageView> newPages = new Vector<PageView>();

		for (PageInfo page : Go.get(getContext()).content.pageStore.getPages()) {
			PageView child = oldPages.get(page.id);

			// A reused view whose PageInfo object differs from the store's gets the new object, so
			// views follow the latest page data.
			if (child == null) {
				child = new PageView(getContext());
				child.bind(host, this, page);
			} else if (child.getPage() != page)
				child.setPage(page);

			newPages.add(child);
		}

		// Remove all the old views and add the new set.
		pages = newPages;
		// This also removes the overlay, which is added back after the pages.
		removeAllViews();

		// A view whose addView throws is logged and skipped, and the loop goes on.
		for (PageView child : pages)
			try {
				addView(child);
			} catch (Exception e) {
				e.printStackTrace();
			}

		addView(overlay);

		// Reselect the current view, if any.
		int selectedPageIndex = -1;

		// selectedPageIndex stays -1 when the id is null or no page has it.
		if (selectedPageId != null)
			for (int i = 0; i < pages.size(); ++i)
				if (pages.get(i).getPage().id == selectedPageId) {
					selectedPageIndex = i;
					break;
				}

		List<String> destinationUrls = new ArrayList<String>();

		for (PageView page : pages)
			destinationUrls.add(page.getPage().url);

		final RefreshFinishedCallback finish = new RefreshFinishedCallback(this,
				destinationPageUrls);

		// With a selected page, only that page is activated here; the title, URL list, finish
		// callback and saved angle go to its load callback.
		if (selectedPageIndex >= 0) {
			final PageView selectedPage = pages.get(selectedPageIndex);

			// If a page is already selected, activate that one first.
			selectedPage.activate(new SelectedPageLoadedCallback(this, title, destinationUrls,
					selectedPage, destinationPageUrls, finish, savedScrollAngle,
					instantlyRotate), savedScrollAngle, instantlyRotate, false);
		} else {
			// If no page was previously selected, load every page, staggering
			// the loads by 100 ms each.
			title.onTitle("");
			// In this branch the URL list is delivered at once, before any page loads.
			destinationPageUrls.onList(destinationUrls);

			for (int i = 0; i < pages.size(); ++i) {
				final int delay = 100;
				final PageView page = pages.get(i);
				// Page i is loaded after i * 100 ms, so four pages start at 0, 100, 200 and 300
				// ms.
				postDelayed(new DelayedPageLoader(this, page, finish, savedScrollAngle,
						instantlyRotate), i * delay);
			}
		}
	}

	public void scrollToPage(final int n) {
		// Clamps to the valid range: with 4 pages, n = -3 gives 0 and n = 10 gives 3. With none,
		// there is nothing to scroll to.
		if (pages.isEmpty())
			return;
		int pageIndex = Math.max(0, Math.min(pages.size() - 1, n));
		PageView selectedPage = pages.get(pageIndex);
		selectedPage.activate(null, 100, true, true);
	}

	public void selectPageDelayed(int i, boolean instantlyRotate,
			boolean allowRefresh) {
		// Posted, so the selection runs on a later pass of the message queue, after the current
		// call returns.
		post(new SelectPageRunnable(this, i, instantlyRotate,
				allowRefresh));
	}

	public boolean isDragging() {
		return dragging;
	}

	public int getCurrentIndex() {
		int pageCount = pages.size();

		// The front card's index is round((360 - angle) / (360 / n)) mod n: with 4 pages, angle
		// 270 gives 90 / 90 = 1, angle 0 gives 4 mod 4 = 0, and angle 350 rounds to 0; with no
		// pages it is -1.
		return pageCount > 0 ? Math.round((360
				- angleProvider.getAngle(System.currentTimeMillis()))
				/ (360f / pageCount))
				% pageCount : -1;
	}

	public PageView getCurrentPage() {
		int idx = getCurrentIndex();
		return idx < 0 ? null : pages.get(idx);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Starts from the previous event's state, so an up or cancel ending a tracked gesture
		// still bypasses the gesture handler.
		boolean handled = touchConsumed;

		if (host.isPaused() && pages != null && pages.size() > 0) {
			// The tracker is used only while paused, with pages present, and at least 1000 ms
			// after the host's last transition; otherwise the flag is reset.
			if (System.currentTimeMillis() - host.getLastTransitionTime() >= 1000) {
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					touchConsumed = handled = touchTracker
							.handleTouch(getCurrentPage(), event);
				} else if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					touchConsumed = false;
				}
			} else
				touchConsumed = false;
		} else
			touchConsumed = false;

		if (!handled) {
			gestureDetector.onTouch(this, event);

			// Once a drag starts, the event is rewritten to a cancel so children stop treating it
			// as a tap or scroll.
			if (gestureDetector.isDragging())
				event.setAction(MotionEvent.ACTION_CANCEL);
		}

		// Children always get the event, and returning true keeps the rest of the gesture coming
		// to this view.
		super.dispatchTouchEvent(event);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The overlay and any other non-page child draw normally.
		if (!(child instanceof PageView))
			return super.drawChild(canvas, child, drawingTime);
		int pageCount = pages.size();

		if (pageCount <= 0)
			return false;

		boolean isTablet = DeviceUtils.isTablet(getContext());
		boolean paused = host.isPaused();
		// A card counts as in front only when paused and the rotation speed is zero.
		boolean isFront = (paused)
				&& MathUtils.isZero(angleProvider
						.getSpeed(drawingTime));
		boolean shadowEnabled = paused
				&& Go.get(getContext()).settings.display.isShadowEnabled();
		// Elapsed time over 400 ms, clamped to 0..1; collapsing uses one minus it, so 100 ms into
		// a collapse the factor is 0.75.
		float animation = (System.currentTimeMillis() - animationStartTime)
				* 1f / 400;
		float animationFactor = Math.max(0f,
				Math.min(1f, (expanding ? animation : 1 - animation)));
		float width = getWidth() * .5f;
		// At least half the view width, or the radius of a ring whose circumference is all cards
		// side by side: 6 cards of 300 px give 1800 / 2π ≈ 286.
		float radius = Math.max(width,
				(pages.get(0).getWidth() * pageCount) / 2f / (float) Math.PI);

		float startAngle = angleProvider.getAngle(drawingTime);
		float angleSpan = 360f / pageCount;
		float halfAngleSpan = angleSpan * .5f;

		for (int i = 0; i < pageCount; ++i) {
			PageView page = pages.get(i);

			float angle = (startAngle + i * angleSpan) % 360;
			// Focus goes only to a card within 2 degrees of the front while the ring is still.
			page.setFocused(isFront && (angle < 2 || angle > 358));

			// Every card's focus is updated, but only the card being drawn is positioned and
			// drawn.
			if (page == child) {
				if (!isTablet && shadowEnabled) {
					// Draw each card flat on smartphones and fake the rotation
					// with clipping and shading.

					float scale = 1
							- FloatMath.cos((float) Math.PI * angle / 180f)
							* (.25f * animationFactor);
					// Scale is 1 - cos(angle) * 0.25 * factor: at full animation the card at 0
					// degrees gets 0.75 and the one at 180 gets 1.25.
					page.setScaleX(scale);
					page.setScaleY(scale);
					page.setTranslationX(0);
					page.setCameraDistance(12f * width);
					page.setRotationY(0);

					// Maps the ring's position within one card span onto 0..180 and shifts values
					// above 90 down by 180, so the result lies in (-90, 90] and is near 0 when a
					// card faces front: 4 pages (span 90) at startAngle 100 give 10 * 4 * 0.5 =
					// 20.
					float frontAngle = 0.5f * (startAngle % angleSpan
							* pageCount);
					float frontAngleRelative = frontAngle
							- (frontAngle > 90f ? 180 : 0);
					// The overlay is shown unless isWithin(frontAngleRelative, 1) holds.
					boolean mustShowFrontCard = !MathUtils
							.isWithin(frontAngleRelative, 1f);

					if (mustShowFrontCard) {
						overlay.setVisibility(View.VISIBLE);
						overlay.invalidate();
					} else {
						overlay.setVisibility(View.GONE);
					}

					// Near the front only the card in the front sector is drawn, with a shadow
					// pass; every other card is moved ten half-widths off screen.
					if (MathUtils.isWithin(frontAngleRelative, 15f)) {
						if (angle < halfAngleSpan || angle >= 360 - halfAngleSpan)
							return drawChildWithShadow(page, canvas,
									drawingTime, true);
						else
							page.setTranslationX(width * 10f);
					} else {
						// Away from the front two cards share the view: with a negative offset the
						// front-sector card keeps its left half and the next sector's card its
						// right half; with a positive offset the previous sector's card keeps its
						// left half and the front-sector card its right half. Cards in neither
						// case are not drawn, since the method falls through to return false.
						boolean frontIntersected = (angle < halfAngleSpan || angle >= 360 - halfAngleSpan);
						boolean clipped;
						boolean clipLeft;
						boolean useFront;

						if (frontAngleRelative < 0) {
							clipLeft = false;

							if (frontIntersected) {
								clipped = true;
								useFront = true;
							} else {
								if (angle >= halfAngleSpan
										&& angle < halfAngleSpan + angleSpan) {
									clipped = true;
									useFront = false;
								} else {
									clipped = false;
									useFront = false;
								}
							}
						} else {
							clipLeft = true;

							if (angle >= 360f - halfAngleSpan - angleSpan
									&& angle < 360f - halfAngleSpan) {
								clipped = true;
								useFront = true;
							} else {
								if (frontIntersected) {
									clipped = true;
									useFront = false;
								} else {
									clipped = false;
									useFront = false;
								}
							}
						}

						if (clipped) {
							canvas.getClipBounds(clipRect);

							if (useFront)
								clipRect.right = clipRect.centerX();
							else
								clipRect.left = clipRect.centerX();

							canvas.save();
							// REPLACE swaps the current clip for the chosen half.
							canvas.clipRect(clipRect, Region.Op.REPLACE);
							boolean drawnResult = drawChildWithShadow(page,
									canvas, drawingTime, frontIntersected);

							// A gradient strip is drawn on the left-half card when clipping left
							// and on the right-half card otherwise; the other pairings get a thin
							// centre line.
							if ((useFront && clipLeft)
									|| (!useFront && !clipLeft)) {
								// effectDistance is 8 * (1 - |offset| / 90): at an offset of 45 it
								// is 4, so the strip spans four clip widths measured from the kept
								// edge.
								float effectDistance = 8f
										* (1 - Math.abs(frontAngleRelative)
												/ 90f);

								if (useFront && clipLeft) {
									clipRect.left = (int) (clipRect.right - effectDistance
											* clipRect.width());
									// The negative scale then translation puts black at the right
									// edge fading leftwards; the other branch puts black at the
									// left edge fading rightwards.
									shaderMatrix.setScale(-clipRect.width(), 1f);
									shaderMatrix.postTranslate(clipRect.right,
											0);
								} else if (!useFront && !clipLeft) {
									clipRect.right = (int) (effectDistance
											* clipRect.width() + clipRect.left);
									shaderMatrix.setScale(clipRect.width(), 1f);
									shaderMatrix.postTranslate(clipRect.left, 0);
								}

								gradientShader.setLocalMatrix(shaderMatrix);
								paint.setColor(Color.BLACK);
								paint.setShader(gradientShader);
								canvas.drawRect(clipRect, paint);
							} else {
								// A 4 px dark line at the centre; its alpha is 255 * 0.25 *
								// |offset| / 90, so an offset of 90 gives 63.
								float shadowEffect = 0.25f
										* Math.abs(frontAngleRelative) / 90f;
								paint.setColor(Color.argb(
										(int) (255f * shadowEffect), 0, 0, 0));
								int viewWidth = getWidth();
								int viewHeight = getHeight();
								canvas.clipRect(0, 0, viewWidth, viewHeight,
										Region.Op.REPLACE);
								canvas.drawRect(0.5f * viewWidth - 2, 0,
										0.5f * viewWidth + 2, viewHeight, paint);
							}

							// Undoes the half clip and the full-view clip before returning.
							canvas.restore();
							return drawnResult;
						}
					}
				} else {
					// On tablets (or when shadow is disabled), draw cards
					// rotated in 3D; cards outside the visible arc are moved
					// off screen.

					float validAngleLimit = isTablet ? 90f : Math.min(90f,
							halfAngleSpan + angleSpan);

					// Visible arc limit: 90 degrees on tablets, otherwise the smaller of 90 and
					// 1.5 spans, so 6 pages (span 60) give 90 and 12 pages (span 30) give 45.
					if (angle >= validAngleLimit && angle < 360 - validAngleLimit)
						page.setTranslationX(width * 10f);
					else {
						overlay.setVisibility(View.GONE);

						// Each card is shifted sideways by sin * radius and turned by 360 - angle,
						// and its camera distance grows with cos * radius, giving the 3D ring.
						float sin = FloatMath.sin((float) Math.PI * angle / 180f);
						float cos = FloatMath.cos((float) Math.PI * angle / 180f);
						float scale = 1 - .25f * animationFactor * cos;
						page.setScaleX(scale);
						page.setScaleY(scale);
						page.setTranslationX(sin * radius);
						page.setCameraDistance(width * (isTablet ? 8 : 4)
								+ cos * radius);
						page.setRotationY(360 - angle);

						boolean facingFront = (angle < halfAngleSpan || angle >= 360 - halfAngleSpan);
						return drawChildWithShadow(page, canvas, drawingTime,
								facingFront);
					}
				}
			}
		}

		return false;
	}

	public void expand() {
		animationStartTime = System.currentTimeMillis();
		expanding = true;
		// Expanding also resets the scroller title offset; collapsing leaves it.
		scrollerTitle.setOffset(0f);
		postDelayed(new ExpandRunnable(
				this), 1);
	}

	public void collapse() {
		animationStartTime = System.currentTimeMillis();
		expanding = false;
		postDelayed(new CollapseRunnable(this), 1);
	}

	public void destroyPages() {
		// Views are detached first; each WebView content is then removed from its page and
		// destroyed, with failures logged per page, and the list is emptied so later loops see no
		// pages.
		removeAllViews();

		for (PageView pageView : pages) {
			PageContent pageContent = pageView.getContent();

			if (pageContent instanceof WebView)
				try {
					WebView webView = (WebView) pageContent;
					pageView.removeAllViews();
					webView.destroyDrawingCache();
					webView.freeMemory();
					webView.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		pages.clear();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;

		for (PageView page : pages) {
			int pw = page.getMeasuredWidth();
			int ph = page.getMeasuredHeight();
			// Each card is centred horizontally and aligned to the bottom edge.
			int x = (w - pw) / 2;
			int y = h - ph;

			page.layout(x, y, x + pw, y + ph);
		}

		overlay.layout(0, 0, w, h);

		// A redraw is requested only when the size actually changes.
		if (lastWidth != w || lastHeight != h) {
			lastWidth = w;
			lastHeight = h;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// The view takes the full spec size, while cards are measured exactly: on tablets their
		// height loses the scroller title's height, and the width comes from
		// PageView.computeWidth, whose first argument is true on phones.
		setMeasuredDimension(w, h);

		boolean isTablet = DeviceUtils.isTablet(getContext());
		if (isTablet && scrollerTitle != null)
			h -= scrollerTitle.getMeasuredHeight();

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				PageView.computeWidth(!isTablet, w, h),
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec
				.makeMeasureSpec(h, MeasureSpec.EXACTLY);

		for (PageView page : pages)
			page.measure(widthMeasureSpec, heightMeasureSpec);

		// The overlay is measured with the card specs but laid out over the whole view in
		// onLayout.
		overlay.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * A LinearLayout whose hide and show child views get their click listeners once it is
	 * inflated.
	 */
	public static class NewPagePopup extends LinearLayout {
		MainSection host;
		PageInfo page;

		public NewPagePopup(Context context,
				AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();

			findViewById(R.id.hide).setOnClickListener(
					new HideClickListener(this));
			findViewById(R.id.show).setOnClickListener(
					new ShowClickListener(this));
		}

	}
}
