/*
 * Callback for a change of the selected index, given the old and new index.
 */
package com.samsung.util.ui;

public interface SelectionListener {

	void onSelectionChanged(int prevIndex, int index);
}
