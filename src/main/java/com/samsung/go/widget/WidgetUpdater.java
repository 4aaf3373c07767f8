/*
 * Pushes one RemoteViews, freshly made by the view factory, to every id the open checker finds for
 * the provider class in a single updateAppWidget call. With no placed widgets the id array is
 * empty.
 */
package com.samsung.go.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/** Fills every placed widget of the provider with the views the factory makes. */
class WidgetUpdater {
    private final Context context;
    private final Class<? extends AppWidgetProvider> provider;
    private final WidgetViewFactory viewFactory;
    private final WidgetOpenChecker openChecker;

    WidgetUpdater(Context context, Class<? extends AppWidgetProvider> provider, WidgetViewFactory viewFactory,
            WidgetOpenChecker openChecker) {
        this.context = context;
        this.provider = provider;
        this.viewFactory = viewFactory;
        this.openChecker = openChecker;
    }

    void update() {
        AppWidgetManager.getInstance(context).updateAppWidget(openChecker.getOpenIds(provider), viewFactory.create());
    }
}
