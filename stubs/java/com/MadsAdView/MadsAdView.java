// Stand-in for the ad SDK's front class (com.MadsAdView.MadsAdView): shows no ads, keeps only its session state.
package com.MadsAdView;

import android.content.Context;

public class MadsAdView {

    public static boolean initialised;
    public static boolean sleeping;

    public static void init(Context context) {
        initialised = true;
    }

    public static void sleepSession() {
        sleeping = true;
    }

    public static void resume() {
        sleeping = false;
    }
}
