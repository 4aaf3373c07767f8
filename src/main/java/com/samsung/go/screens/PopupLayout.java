/*
 * Full-screen overlay that shows a stack of popup views one at a time inside contentContainer,
 * centred and width-limited. push inflates a layout, tags it with its content, replaces the shown
 * view and records it on viewStack, fading in when hidden. pop lets a BackPressListener view
 * refuse to close, otherwise drops the top entry and shows the previous one or fades out once the
 * stack is empty. onFinishInflate must run before push or pop, since it finds contentContainer.
 */
package com.samsung.go.screens;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.go.R;

import java.util.ArrayList;
import java.util.List;

public class PopupLayout extends FrameLayout {

    private final LayoutInflater inflater;
    private final List<View> viewStack;
    ViewGroup contentContainer;

    public PopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        viewStack = new ArrayList<View>();
    }

    public void push(int layoutId, Object content) {
        contentContainer.removeAllViews();
        // Inflated with the container for layout params but not attached, so the tag is set before
        // addView attaches the view; InfoPopup reads it on attach.
        View view = inflater.inflate(layoutId, contentContainer, false);
        view.setTag(content);
        contentContainer.addView(view);

        viewStack.add(view);

        if (getVisibility() != View.VISIBLE) {
            ObjectAnimator animator =
                ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
            animator.addListener(new FadeInListener(this));
            animator.start();
        }
    }

    public boolean pop(boolean fromOutside) {
        boolean keyHandled = false;

        // Returns true whenever a view is shown, even one that refuses to close, so the back press
        // is consumed; false only when nothing is shown.
        if (contentContainer.getChildCount() > 0) {
            keyHandled = true;
            View view = contentContainer.getChildAt(0);
            if (view instanceof BackPressListener && !((BackPressListener) view).handleBack(fromOutside)) {
                // The view did not close
                return keyHandled;
            }

            if (!viewStack.isEmpty()) {
                viewStack.remove(viewStack.size() - 1);
            }

            if (viewStack.isEmpty()) {
                if (getVisibility() == View.VISIBLE) {
                    ObjectAnimator animator =
                        ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);

                    animator.addListener(new FadeOutListener(this));
                    animator.start();
                } else {
                    contentContainer.removeAllViews();
                }
            } else {
                // Views below the top were removed from the container by push, so the previous one
                // can be added back.
                contentContainer.removeAllViews();
                contentContainer.addView(viewStack.get(viewStack.size() - 1));
            }
        }
        return keyHandled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new DismissListener(this));
        contentContainer = findViewById(R.id.content);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Always center the content container.
        int childWidth = contentContainer.getMeasuredWidth();
        int childHeight = contentContainer.getMeasuredHeight();

        // Centres within the parent's bounds; e.g. l = 0, r = 1080 and childWidth = 800 give left
        // = 140.
        int left = (r - l - childWidth) / 2 + l;
        int top = (b - t - childHeight) / 2 + t;
        contentContainer.layout(left, top, childWidth + left, childHeight + top);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = (int) getResources().getDimension(R.dimen.max_dialog_width);
        int windowMargin = (int) getResources().getDimension(R.dimen.dialog_margin);
        // Width is the available width less a margin on each side, capped at max_dialog_width;
        // e.g. 1080 - 2 * 32 = 1016 with a 600 cap gives 600. The height is unbounded, so content
        // keeps its natural height.
        int childWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec) - 2 * windowMargin, maxWidth);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0,
            MeasureSpec.UNSPECIFIED);
        contentContainer.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), childHeightSpec);
    }

}
