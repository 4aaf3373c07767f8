/*
 * Hands the platform a new WidgetStackViewsFactory on every bind, which supplies the widget's
 * collection item views.
 */
package com.samsung.go.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetStackAdapterService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetStackViewsFactory(this);
    }
}
