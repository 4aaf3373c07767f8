/*
 * Displays a line of text in MainScreen's popup overlay. The static show methods push the
 * info_popup layout tagged with a PopupContent; when the inflated view is attached, it reads that
 * tag to fill the text view and set its back behaviour, which relies on onFinishInflate having
 * already found contentView. PopupLayout.pop consults handleBack before removing the view.
 */
package com.samsung.go.screens;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.go.Go;
import com.samsung.go.R;

public class InfoPopup extends LinearLayout implements BackPressListener {

    private TextView contentView;
    private boolean finishOnBack = false;

    public static void show(MainScreen mainScreen, String text) {
        show(mainScreen, false, text);
    }

    public static void show(MainScreen mainScreen, boolean finishOnBack, String text) {
        mainScreen.showPopup(R.layout.info_popup, new PopupContent(finishOnBack, text));
    }

    public InfoPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean handleBack(boolean fromOutside) {
        // With finishOnBack set, the whole MainScreen is finished and false is returned, so
        // PopupLayout.pop leaves this popup in place; otherwise true lets pop remove it.
        if (finishOnBack) {
            ((MainScreen) getContext()).finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Object tag = getTag();
        if (tag instanceof PopupContent) {
            PopupContent content = (PopupContent) tag;
            finishOnBack = content.finishOnBack;
            contentView.setText(content.text);
            contentView.setTextIsSelectable(false);
            contentView.setTextColor(Color.parseColor("#FFFFFF"));
        }

        findViewById(R.id.close).setOnClickListener(new CloseButtonListener(this));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.contents);
        contentView.setTypeface(Go.get(getContext()).getTypeface());
    }
}
