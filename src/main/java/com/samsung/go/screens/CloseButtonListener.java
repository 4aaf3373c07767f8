/*
 * Close button handler of an InfoPopup; it asks the hosting MainScreen to dismiss the popup, so
 * the popup's context must be that screen.
 */
package com.samsung.go.screens;

import android.view.View;

/** The InfoPopup's close button. */
public class CloseButtonListener implements View.OnClickListener {

    private final InfoPopup popup;

    public CloseButtonListener(InfoPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        ((MainScreen) popup.getContext()).dismissPopup();
    }
}
