/*
 * Animator callback that makes the popup layout visible as its fade-in begins, so the fade is seen
 * from the first frame instead of only after it ends.
 */
package com.samsung.go.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Shows the popup layout as its fade-in starts. */
public class FadeInListener extends AnimatorListenerAdapter {

    private final PopupLayout layout;

    public FadeInListener(PopupLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        layout.setVisibility(View.VISIBLE);
    }
}
