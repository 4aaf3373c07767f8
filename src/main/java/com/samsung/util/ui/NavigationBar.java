/*
 * Draws a horizontal bar of equal-width item slots and selects a slot when it is tapped. onDraw
 * computes one square cell centred in the first slot, passes it to the adapter for each item in
 * turn, and shifts it one slot right each time. onTouchEvent maps the touch x to a slot index and
 * selects it only when press and release land in the same slot, then tells the listener.
 * setNavigationListeners must run before the first draw or touch, because both read the adapter
 * directly.
 */
package com.samsung.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NavigationBar extends View {
	
	private final RectF itemBounds = new RectF(0,0,0,0);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private int selectedIndex;
	private int pressedIndex;
	private SelectionListener selectionListener;
	private NavigationAdapter adapter;
	
	public NavigationBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff3f3f3f);
		selectedIndex = 0;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public void setSelectedIndex(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
		invalidate();
	}
	
	public void setNavigationListeners(final SelectionListener selectionListener, final NavigationAdapter adapter) {
		this.selectionListener = selectionListener;
		this.adapter = adapter;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		itemBounds.setEmpty();
		
		final int w = getWidth();
		final int h = getHeight();
		final int items = adapter.getItemCount();
		// Example: width 300, 3 items, height 60 gives hItem 100, bSize min(100,60)*4/5 = 48, offH
		// 26 and offV 6.
		final float hItem = w*1f/items;
		final float bSize = Math.min(hItem, h)*4f/5;
		itemBounds.right = itemBounds.bottom = bSize;
		final float offH = (hItem-bSize)/2f;
		final float offV = (h-bSize)/2f;
		itemBounds.offsetTo(offH,offV);

		for (int i = 0; i < items; i++) {
			if (i == selectedIndex && adapter.drawsSelectionBackground()) {
				// A negative inset grows the square to the full slot, hItem by h, for the
				// selection background; the positive inset restores the square for drawItem.
				itemBounds.inset(-offH, -offV);
				canvas.drawRect(itemBounds, paint);
				itemBounds.inset(offH, offV);
			}
			
			adapter.drawItem(i, i == selectedIndex, canvas, itemBounds, paint);
			itemBounds.offset(hItem,0);
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final float hItem = getWidth() * 1f / adapter.getItemCount();
		// Truncating gives the slot index, e.g. x 250 with hItem 100 is slot 2.
		final int index = ((int) (event.getX() / hItem));
		
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			pressedIndex = index;
		} else if (action == MotionEvent.ACTION_UP) {
			// Releasing in a different slot from the press selects nothing.
			if (pressedIndex == index) {
				final int prevIndex = selectedIndex;
				selectedIndex = index;
				invalidate();
			
				if (selectionListener != null)
					selectionListener.onSelectionChanged(prevIndex, index);
			}
		}
		
		// Returning true consumes ACTION_DOWN, so the view also receives the matching ACTION_UP.
		return true;
	}
}
