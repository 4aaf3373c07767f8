/*
 * Popup asking whether to update old data, with a don't-ask-again box; its No and Yes listeners
 * receive the popup, the shared AppSettings and FeedSync to act on the choice.
 */
package com.samsung.go.screens.startup;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.go.FeedSync;
import com.samsung.go.Go;
import com.samsung.go.R;
import com.samsung.go.data.AppSettings;

public class UpdateQuestionPopup extends LinearLayout {

	CheckBox dontAskCheck;

	public UpdateQuestionPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		TextView conditionsText = findViewById(R.id.contents);
		conditionsText.setText(Html.fromHtml(getContext().getString(R.string.startup_update_old_data)));
		conditionsText.setTextIsSelectable(false);
		// Text is forced to white and made unselectable, here and for the don't-ask label.
		conditionsText.setTextColor(Color.parseColor("#FFFFFF"));
		final FeedSync sync = Go.get(getContext()).feedSync;
		final AppSettings settings = Go.get(getContext()).settings;
		
		dontAskCheck = findViewById(R.id.dont_ask);
		// Pre-checked when mainUpdate no longer wants to ask, so the box reflects the saved
		// choice.
		dontAskCheck.setChecked(!settings.mainUpdate.shouldAsk());
		TextView dontAskTextView = findViewById(R.id.dont_ask_text);
		dontAskTextView.setTextIsSelectable(false);
		dontAskTextView.setTextColor(Color.parseColor("#FFFFFF"));
		
		findViewById(R.id.no).setOnClickListener(new NoClickListener(this, settings, sync));
		findViewById(R.id.yes).setOnClickListener(new YesClickListener(this, settings, sync));
	}
	
}
