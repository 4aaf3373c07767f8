/*
 * Shared base Activity for the full screens, with a helper that asks the window's root view for a
 * new layout pass.
 */
package com.samsung.go.screens;

import android.app.Activity;

/** Base of the app's full screens. */
public class BaseScreen extends Activity {

    /** Lays the screen out again, e.g. after a configuration change. */
    public static void refreshLayout(Activity activity) {
        activity.getWindow().getDecorView().requestLayout();
    }
}
