/*
 * Service that draws and drives the home screen widget: ACTION_UPDATE intents go to a
 * WidgetUpdater for the WidgetProvider widgets, and every other intent goes to
 * WidgetIntentHandler.
 */
package com.samsung.go.widget;

import android.content.Context;
import android.content.Intent;

import com.samsung.go.Go;
import com.samsung.util.service.IntentHandlerService;

public class WidgetService extends IntentHandlerService {
    public static final String ACTION_UPDATE = "action.UPDATE";

    /**
     * Helpers are built once per service instance, in the constructor, each given this service.
     */
    public WidgetService() {
        super();
        WidgetOpenChecker openChecker = new WidgetOpenChecker(this);
        widgetUpdater = new WidgetUpdater(this, WidgetProvider.class,
                new WidgetViewFactory(this), openChecker);
        intentHandler = new WidgetIntentHandler(this);
    }

    public static void startWithAction(Context context, String action) {
        context.startService(new Intent(context, WidgetService.class)
            .setAction(action));
    }

    private final WidgetUpdater widgetUpdater;
    private final WidgetIntentHandler intentHandler;

    @Override
    protected void handleIntent(Intent intent) {
        // Widget state is reloaded before every intent, even a null one, so both paths see stored
        // data.
        Go.get(this).widgetState.load();
        if (intent != null) {
            if (intent.getAction().equals(ACTION_UPDATE))
                widgetUpdater.update();
            else intentHandler.handle(intent);
        }
    }
}
