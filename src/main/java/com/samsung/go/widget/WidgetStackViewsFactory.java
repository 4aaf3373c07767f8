/*
 * Serves the widget's stack: onCreate and each onDataSetChanged reload WidgetState from the store
 * and take its detail list, which getCount and getViewAt then read. Each row shows the item's
 * title and text and carries a fill-in intent with the item's url as data, merged into the stack's
 * template intent on tap.
 */
package com.samsung.go.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.samsung.go.Go;
import com.samsung.go.R;

import org.json.JSONObject;

import java.util.List;

/** The stack's items: the stored detail items. A tap fills the item's URL into the stack's OPEN intent. */
class WidgetStackViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private List<JSONObject> items;

    WidgetStackViewsFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        Go app = Go.get(context);
        app.widgetState.load();
        // items is reassigned to the list returned after load.
        items = app.widgetState.getDetails();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        JSONObject item = items.get(position);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        views.setTextViewText(R.id.widget_item_title, item.optString("title"));
        views.setTextViewText(R.id.widget_item_text, item.optString("text"));
        // A missing url gives an empty string, which parses to an empty Uri rather than null.
        views.setOnClickFillInIntent(R.id.widget_item, new Intent().setData(Uri.parse(item.optString("url"))));
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and move when the list changes, so hasStableIds returns false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
