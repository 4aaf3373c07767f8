/*
 * Dialog that makes the user accept the conditions and, on first run, choose location, widget
 * update and notification options. showConfirmation opens it through MainScreen. onFinishInflate
 * sets the checkbox defaults and info listeners, then onAttachedToWindow reads the view tag to
 * pick settings mode and hide the option rows. On a back press, confirm either calls
 * applySettings, which writes AppSettings and starts ApplySettingsTask on a new thread, or ends
 * the process if the conditions were refused.
 */
package com.samsung.go.screens.startup;

import android.content.Context;
import android.os.Process;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.go.Go;
import com.samsung.go.R;
import com.samsung.go.data.AppSettings;
import com.samsung.go.data.FeedUrls;
import com.samsung.go.screens.BackPressListener;
import com.samsung.go.screens.MainScreen;

public class ConfirmationPopup extends LinearLayout implements BackPressListener {
	
	/**
	 * Package-private, so this package's listener classes can reach it.
	 */
	CheckBox conditionsCheck;
	private CheckBox locationCheck;
	private CheckBox updateWidgetCheck;
	private CheckBox samsungNotificationsCheck;
	private CheckBox specialNotificationsCheck;
	private boolean settingsMode;

	public ConfirmationPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	final void showConditionsWarning() {
		Toast.makeText(getContext(), R.string.startup_confirmation_warning, Toast.LENGTH_LONG).show();
	}

	public static void showConfirmation(MainScreen context, boolean settingsMode) {
		// From settings, the popup appears only when the stored confirmed version matches the
		// current one; on first run it always appears.
		if (settingsMode) {
			AppSettings appSettings = Go.get(context).settings;
			if (appSettings.confirmedVersion.matches(appSettings.version.get()))
				context.showPopup(R.layout.confirmation_popup, true);						
		} else
			context.showPopup(R.layout.confirmation_popup, false);
	}

	private void applySettings() {
		// remember the confirmed version
		AppSettings appSettings = Go.get(getContext()).settings;
		appSettings.confirmedVersion.set(appSettings.version.get());			
		
		if (!settingsMode) {
			appSettings.location.setEnabled(locationCheck.isChecked());
			// A checked box picks FeedUrls.options[1] and an unchecked one picks options[0].
			appSettings.widgetUpdate.setMode(FeedUrls.options[updateWidgetCheck.isChecked() ? 1 : 0]);
			
			boolean samsungEnabled = samsungNotificationsCheck.isChecked();
			boolean othersEnabled = specialNotificationsCheck.isChecked();
			appSettings.notifications.setEnabled(samsungEnabled, othersEnabled);
		}

		Go.get(getContext()).feedSync.notifyChanged();

		// Started last, after the settings are stored and feedSync is notified.
		new Thread(new ApplySettingsTask(this)).start();
	}

	@Override
	public boolean confirm(boolean back) {
		if(conditionsCheck.isChecked()) {			
			if (back) {
				applySettings();
				return true;
			}
		} else {
			showConditionsWarning();
			if (back) {
				((MainScreen)getContext()).finish();
				Process.killProcess(Process.myPid());
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Object tag = getTag();
		// A null or non-Boolean tag means first-run mode, with all option rows shown.
		settingsMode = tag instanceof Boolean &&(Boolean) tag;
		findViewById(R.id.location_area).setVisibility(settingsMode ? GONE : VISIBLE);
		findViewById(R.id.widget_update_area).setVisibility(settingsMode ? GONE : VISIBLE);
		findViewById(R.id.samsung_notifications_area).setVisibility(settingsMode ? GONE :VISIBLE);
		findViewById(R.id.special_notifications_area).setVisibility(settingsMode ? GONE :VISIBLE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflating context must be a MainScreen or this cast throws.
		final MainScreen context = (MainScreen) getContext();
		findViewById(R.id.conditions_info).setOnClickListener(new ConditionsInfoClickListener(this, context));
		
		conditionsCheck = findViewById(R.id.conditions_check);
		// Conditions always start unaccepted while the four option boxes default to checked; in
		// settings mode those rows are hidden and applySettings ignores them.
		conditionsCheck.setChecked(false);
		conditionsCheck.setOnCheckedChangeListener(new ConditionsCheckListener(this));
		TextView conditionsText = findViewById(R.id.conditions_text);
		conditionsText.setText(Html.fromHtml(getContext().getString(R.string.startup_agree_with_conditions)));
		conditionsText.setOnClickListener(new ConditionsTextClickListener(this, context));
		
		findViewById(R.id.location_info).setOnClickListener(new LocationInfoClickListener(this, context));
		locationCheck = findViewById(R.id.location);
		locationCheck.setChecked(true);
						
		findViewById(R.id.update_widget_info).setOnClickListener(new UpdateWidgetInfoClickListener(this, context));
		updateWidgetCheck = findViewById(R.id.update_widget);
		updateWidgetCheck.setChecked(true);
		
		findViewById(R.id.samsung_notifications_info).setOnClickListener(new SamsungNotificationsInfoClickListener(this, context));
		samsungNotificationsCheck = findViewById(R.id.samsung_notifications);
		samsungNotificationsCheck.setChecked(true);
		
		findViewById(R.id.special_notifications_info).setOnClickListener(new SpecialNotificationsInfoClickListener(this, context));
		specialNotificationsCheck = findViewById(R.id.special_notifications);
		specialNotificationsCheck.setChecked(true);
				
		findViewById(R.id.ok).setOnClickListener(new OkClickListener(this, context));		
		findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this, context));		
	}
}
