/*
 * Builds a new RemoteViews from the current WidgetState on every call: headline title, stack
 * adapter, empty view, item tap template and refresh button.
 */
package com.samsung.go.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.samsung.go.Go;
import com.samsung.go.R;

import org.json.JSONObject;

/**
 * A widget's views from the widget state: the headline, the stack of detail items that
 * WidgetStackAdapterService serves, and the refresh button. Taps come back as WidgetService intents.
 */
class WidgetViewFactory {
    private final Context context;

    WidgetViewFactory(Context context) {
        this.context = context;
    }

    RemoteViews create() {
        JSONObject headline = Go.get(context).widgetState.getHeadline();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        // Before any headline exists the title is shown empty.
        views.setTextViewText(R.id.widget_headline, headline == null ? "" : headline.optString("title"));
        views.setRemoteAdapter(R.id.widget_stack, new Intent(context, WidgetStackAdapterService.class));
        // widget_empty is shown while the stack has no items.
        views.setEmptyView(R.id.widget_stack, R.id.widget_empty);
        // Item taps merge their fill-in url into this template, so the service receives OPEN with
        // that url as data.
        views.setPendingIntentTemplate(R.id.widget_stack, service(WidgetIntentHandler.ACTION_OPEN));
        views.setOnClickPendingIntent(R.id.widget_refresh, service(WidgetRetrieverService.ACTION_CLEAN_AND_RETRIEVE));
        return views;
    }

    private PendingIntent service(String action) {
        // Both intents use request code 0 but differ in action, so they remain distinct
        // PendingIntents.
        return PendingIntent.getService(context, 0, new Intent(context, WidgetService.class).setAction(action), 0);
    }
}
