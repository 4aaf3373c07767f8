/*
 * Widget provider whose update callback ignores the given ids and starts a single widget retrieval
 * with false.
 */
package com.samsung.go.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/** The home-screen widget. Its update (placing it, or its period) starts the widget retrieval. */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetRetrieverService.startRetrieve(context, false);
    }
}
