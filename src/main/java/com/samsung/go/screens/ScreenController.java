/*
 * Enables or disables MainScreen's content view with the id main; a screen without that view makes
 * findViewById return null, and the call then throws.
 */
package com.samsung.go.screens;

/** Turns the screen's content input on and off. */
public class ScreenController {

    private final MainScreen screen;

    public ScreenController(MainScreen screen) {
        this.screen = screen;
    }

    public void setEnabled(boolean enabled) {
        screen.findViewById(com.samsung.go.R.id.main).setEnabled(enabled);
    }
}
