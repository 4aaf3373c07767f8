/*
 * Source of indexed items drawn on a canvas: the count, whether it paints the selection background
 * itself, and drawing each item into bounds.
 */
package com.samsung.util.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface NavigationAdapter {

	int getItemCount();

	boolean drawsSelectionBackground();

	void drawItem(int index, boolean selected, Canvas canvas, RectF bounds, Paint paint);
}
