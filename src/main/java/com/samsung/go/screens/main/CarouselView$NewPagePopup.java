package com.samsung.go.screens.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.samsung.go.R;
import com.samsung.go.data.pages.PageInfo;

/**
 * Popup whose hide and show buttons get their listeners after inflation. The host and page fields
 * are not set here.
 */
public class CarouselView$NewPagePopup extends LinearLayout {
	MainSection host;
	PageInfo page;

	public CarouselView$NewPagePopup(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		findViewById(R.id.hide).setOnClickListener(
				new HideClickListener(this));
		findViewById(R.id.show).setOnClickListener(
				new ShowClickListener(this));
	}

}
