/*
 * Animator callback for the popup's fade-out; hiding and removing the content wait for the
 * animation's end, so the content stays visible while it fades.
 */
package com.samsung.go.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Hides the popup layout and drops its last popup once the fade-out ends. */
public class FadeOutListener extends AnimatorListenerAdapter {

    private final PopupLayout layout;

    public FadeOutListener(PopupLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.setVisibility(View.GONE);
        // Emptying the container means the next popup starts from no views.
        layout.contentContainer.removeAllViews();
    }
}
