/*
 * Immutable pair of a popup's text and its finishOnBack flag, both fixed at construction.
 */
package com.samsung.go.screens;

/** What an InfoPopup shows, handed to it as its view's tag. */
public class PopupContent {

    final boolean finishOnBack;
    final String text;

    public PopupContent(boolean finishOnBack, String text) {
        this.finishOnBack = finishOnBack;
        this.text = text;
    }
}
