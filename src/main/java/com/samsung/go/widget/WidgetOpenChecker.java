/*
 * Looks up the ids of every placed widget of a provider class through AppWidgetManager. The static
 * check does this for WidgetProvider and marks each widget's widget_stack collection as changed,
 * which makes its views factory run onDataSetChanged.
 */
package com.samsung.go.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import com.samsung.go.R;

/** Finds the placed (open) widgets; check tells their stacks that the stored items changed. */
class WidgetOpenChecker {
    private final Context context;

    WidgetOpenChecker(Context context) {
        this.context = context;
    }

    int[] getOpenIds(Class<? extends AppWidgetProvider> provider) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
    }

    static void check(Context context) {
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(
                new WidgetOpenChecker(context).getOpenIds(WidgetProvider.class), R.id.widget_stack);
    }
}
