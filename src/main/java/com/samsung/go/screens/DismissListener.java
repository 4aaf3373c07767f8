/*
 * Click handler for the area around a popup, which hands the close to PopupLayout.pop with true.
 */
package com.samsung.go.screens;

import android.view.View;

/** A click around the popup closes it. */
public class DismissListener implements View.OnClickListener {

    private final PopupLayout layout;

    public DismissListener(PopupLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.pop(true);
    }
}
