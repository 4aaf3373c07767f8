/*
 * Holds the items the widget shows, read from the stored headline and detail feed groups. load
 * replaces both lists while holding this object's lock, and the getters take the same lock, so a
 * reader never sees one list reloaded without the other. Both lists are empty until the first
 * load.
 */
package com.samsung.go.widget;

import android.content.Context;

import com.samsung.go.Go;
import com.samsung.go.cache.FeedStore;
import com.samsung.go.data.feeds.groups.FeedGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What the widgets show: the stored headline and detail items, as of the last load. */
public class WidgetState {
    private final Context context;
    private List<JSONObject> headlines = new ArrayList<>(), details = new ArrayList<>();

    public WidgetState(Context context) {
        this.context = context;
    }

    public synchronized void load() {
        Go app = Go.get(context);
        headlines = items(app.widgetFeeds.headlineFeed);
        details = items(app.widgetFeeds.detailFeed);
    }

    /** The first headline item, or null. */
    synchronized JSONObject getHeadline() {
        return headlines.isEmpty() ? null : headlines.get(0);
    }

    synchronized List<JSONObject> getDetails() {
        return details;
    }

    /**
     * A group with nothing stored gives an empty list; malformed JSON throws IllegalStateException
     * named after the group, so a failing detail feed leaves headlines already replaced.
     */
    private List<JSONObject> items(FeedGroup group) {
        String document = new FeedStore(context).load(group);
        List<JSONObject> items = new ArrayList<>();
        try {
            JSONArray array = document == null ? new JSONArray() : new JSONObject(document).getJSONArray("items");
            for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        } catch (JSONException e) {
            throw new IllegalStateException(group.name, e);
        }
        return items;
    }
}
