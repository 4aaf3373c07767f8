package com.samsung.go.screens;

/** A popup that is asked before the back key or an outside click closes it. */
public interface BackPressListener {

    /** True lets the popup close. */
    boolean handleBack(boolean fromOutside);
}
