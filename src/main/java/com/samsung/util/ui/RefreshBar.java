package com.samsung.util.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.util.R;
import com.samsung.util.ui.animation.ElasticAnimator;

import java.text.SimpleDateFormat;

public class RefreshBar extends RelativeLayout {
	
	private static final long ANIM_DELAY = 200;
	public final int triggerHeight;
	public final RefreshTrigger trigger;
	
	private final SimpleDateFormat dateFormat;
	private RefreshBarArrow arrow;
	private ProgressBar spinner;
	private TextView caption;
	private TextView lastUpdateLabel;
	
	ElasticAnimator animation;
	RefreshCallback callback;

	/**
	 * Measured in units of triggerHeight, so 1 means pulled down by one bar height.
	 */
	float pullDistance;
	boolean refreshing;

	public RefreshBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		final Resources res = getResources();
		triggerHeight = (int) res.getDimension(R.dimen.refresh_bar_height);
				
		trigger = new RefreshTrigger(this);
	
		dateFormat = new SimpleDateFormat(res.getString(R.string.common_last_update_format));;
		
		pullDistance = 0f;
		refreshing = false;
	}
	
	/**
	 * Must run before updateViews, startRefresh, finishRefresh or any threshold getter, since they
	 * all use callback without a null check.
	 */
	public void attach(final RefreshCallback callback, final long speed) {
		this.callback = callback;
		this.animation = new ElasticAnimator(new PullUpdateListener(this), ANIM_DELAY, speed, 99, 1000);
	}
	
	public boolean isPastThreshold() {
		return pullDistance > 1;
	}

	public boolean isAtRest() {
		return pullDistance == 0;
	}
	
	public boolean isFullyPulled() {
		return pullDistance >= getRefreshThreshold();
	}

	public void startRefresh() {
		trigger.begin();
		callback.onRefreshStateChanged();
	}

	public void finishRefresh() {
		trigger.end();
		callback.onRefreshStateChanged();
	}
	
	public void snapToRefreshPosition() {
		// Don't snap unless pulled past the first threshold
		if (pullDistance <= 1)
			return;

		// Only raises the pull to the refresh threshold. A deeper pull is kept as it is.
		if (pullDistance < getRefreshThreshold())
			pullDistance = getRefreshThreshold();
	}
	
	public void updateViews() {
		// See which string to use as a caption
		final Resources res = getContext().getResources();
		if (this.refreshing)
			caption.setText(res.getString(R.string.refresh_bar_refreshing));
		else if (pullDistance < 1)
			caption.setText(res.getString(R.string.refresh_bar_pull));
		else if (pullDistance < getReleaseThreshold())
			caption.setText(res.getString(R.string.refresh_bar_release));
		else
			caption.setText("");

		// Set arrow visibility
		arrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		arrow.invalidate();
		// Set progress bar visibility
		spinner.setVisibility(!refreshing ? View.GONE : View.VISIBLE);
		
		final long updateStamp = callback.getLastUpdateTime();
		// A stamp of zero or less leaves the previous label text in place.
		if (updateStamp > 0) {
			lastUpdateLabel.setText(res.getString(R.string.common_last_update_label) + " " + dateFormat.format(updateStamp));
		}
	}
	
	public int getPullOffset() {
		// Clamps pullDistance itself, not just the result. With triggerHeight 60 and a threshold
		// of 3, a pull of 3.5 becomes 3 and the offset 180.
		if (pullDistance > getRefreshThreshold())
			pullDistance = getRefreshThreshold();
		
		return (int)(pullDistance * triggerHeight);
	}
	
	public float getRefreshThreshold() {
		// For example, triggerHeight 60 and a refresh height of 120 give 3, and the release
		// threshold is then 1.5.
		return 1f + callback.getRefreshHeight() / triggerHeight;
	}

	public float getReleaseThreshold() {
		return getRefreshThreshold() / 2f;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		arrow = findViewById(R.id.arrow);
		spinner = findViewById(R.id.spinner);
		caption = findViewById(R.id.caption);
		lastUpdateLabel = findViewById(R.id.last_update_label);
		// The arrow reads pullDistance and the thresholds through this back reference.
		arrow.setRefreshBar(this);
	}

	/**
	 * Draws an arrow that flips by 180° as the bar is pulled further down.
	 */
	public static class RefreshBarArrow extends View {
	
		private RefreshBar refreshBar;
		private final Paint paint;
	
		public RefreshBarArrow(final Context context, final AttributeSet attrs) {
			super(context, attrs);
		
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xff7f7f7f);
			paint.setStyle(Paint.Style.FILL);
		}

		/**
		 * Until this is called from RefreshBar.onFinishInflate, onDraw draws nothing.
		 */
		public void setRefreshBar(final RefreshBar refreshBar) {
			this.refreshBar = refreshBar;
		}

		/**
		 * Draws the arrow while the pull distance is below the release threshold.
		 */
		@Override
		protected void onDraw(final Canvas canvas) {
			super.onDraw(canvas);
		
			// Draw nothing if bar is not ready for visible yet
			if (refreshBar == null)
				return;
		
			// Special case: should not draw if above upper bound
			if (refreshBar.pullDistance >= refreshBar.getReleaseThreshold())
				return;

			final int w = getWidth();
			final int h = getHeight();
		
			// Rotation goes from 0° to 180° while the pull distance goes from 0.8 to 1
			float rot = 180f*Math.max(0f,Math.min(1f,refreshBar.pullDistance*5f-4f));
		
			// Apply rotation matrix
			canvas.save();
			// Rotate about the view centre.
			canvas.translate(w/2, h/2);
			canvas.rotate(rot);
			canvas.translate(-w/2,-h/2);

			// First, calculate insets
			// Shaft is inset by a third of the width left and right
			final float lrMargin = w/3f;
			// Gaps between the parts are 1/12 of the height
			final float vGap = h/12f;
			// Arrow head is a third of the height
			final float sectionH = h/3f;
			// Both shaft parts share the height left over by the head and the gaps
			final float lrArrowMargin = h/8f;
			// The height left after the head and four gaps, halved for each shaft part. For a height
			// of 120, the shafts span 10–30 and 40–60 and the head 70–110.
			final float vMargin = (h-vGap-sectionH-vGap-vGap-vGap)/2f;
		
			// Draw the two parts of the shaft, one above the other
			canvas.drawRect(lrMargin, vGap, w-lrMargin, vGap+vMargin, paint);
			canvas.drawRect(lrMargin, vGap+vMargin+vGap, w-lrMargin, vMargin+(vGap+vMargin+vGap), paint);
		
			// Draw arrow head, inset by 1/8 of the height left and right
			final Path path = new Path();
			path.moveTo(lrArrowMargin, h-vGap-sectionH);
			path.lineTo(w/2, h-vGap);
			path.lineTo(w-lrArrowMargin, h-vGap-sectionH);
			path.close();
			canvas.drawPath(path, paint);
		
			canvas.restore();
		}
	}
}
