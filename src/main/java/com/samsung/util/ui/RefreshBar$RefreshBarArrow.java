package com.samsung.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws an arrow that flips by 180° as the bar is pulled further down.
 */
public class RefreshBar$RefreshBarArrow extends View {
	
	private RefreshBar refreshBar;
	private final Paint paint;
	
	public RefreshBar$RefreshBarArrow(final Context context, final AttributeSet attrs) {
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
