/*
 * Wraps one MainSection in a frame layout, creating it with the view and exposing it through
 * getSection, for example to call onContentChanged.
 */
package com.samsung.go.screens.main;

import android.content.Context;
import android.widget.FrameLayout;

/** The main fragment's view: it holds the main section. */
public class MainView extends FrameLayout {

    private final MainSection section;

    public MainView(Context context) {
        super(context);
        section = new MainSection(context);
        addView(section);
    }

    public MainSection getSection() {
        return section;
    }
}
