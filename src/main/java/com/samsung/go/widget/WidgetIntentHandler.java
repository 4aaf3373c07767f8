/*
 * Dispatches a widget intent by its action: OPEN starts a view activity for the intent's data,
 * CLEAN_AND_RETRIEVE starts a retrieval with true, and any other action does nothing.
 */
package com.samsung.go.widget;

import android.content.Context;
import android.content.Intent;

/** The widget's taps: OPEN (a stack item) opens the intent's URL, CLEAN_AND_RETRIEVE (refresh) refreshes the feeds. */
class WidgetIntentHandler {
    static final String ACTION_OPEN = "action.OPEN";
    private final Context context;

    WidgetIntentHandler(Context context) {
        this.context = context;
    }

    void handle(Intent intent) {
        // Comparing on the constant also copes with a null action; NEW_TASK is needed to start an
        // activity from a context that is not an activity.
        if (ACTION_OPEN.equals(intent.getAction()))
            context.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        else if (WidgetRetrieverService.ACTION_CLEAN_AND_RETRIEVE.equals(intent.getAction()))
            WidgetRetrieverService.startRetrieve(context, true);
    }
}
