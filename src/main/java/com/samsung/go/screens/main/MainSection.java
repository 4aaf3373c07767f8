/*
 * Lists item titles read from stored feed documents and opens the matching url in the main
 * screen's slide-in browser when a row is tapped. The constructor wires the adapter and the click
 * listener, then loads once through onContentChanged. Titles and urls are parallel lists filled in
 * the same loop, so a row's position indexes both.
 */
package com.samsung.go.screens.main;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.samsung.go.Go;
import com.samsung.go.cache.FeedStore;
import com.samsung.go.data.feeds.Feeds;
import com.samsung.go.data.feeds.groups.FeedGroup;
import com.samsung.go.screens.MainScreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Lists the headlines of the stored lead, main and shared_main items; a tap opens the item's url. */
public class MainSection extends ListView implements AdapterView.OnItemClickListener {

    private final List<String> urls = new ArrayList<String>();
    private final ArrayAdapter<String> titles;

    public MainSection(Context context) {
        super(context);
        titles = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        setAdapter(titles);
        setOnItemClickListener(this);
        onContentChanged();
    }

    /** Reloads the headlines from the store. */
    public void onContentChanged() {
        Feeds feeds = Go.get(getContext()).feeds;
        FeedStore store = new FeedStore(getContext());
        titles.clear();
        urls.clear();
        // Groups are read in this fixed order, so lead items come first, then main, then shared
        // main.
        for (FeedGroup group : new FeedGroup[] {feeds.leadFeed, feeds.mainFeed, feeds.sharedMainFeed}) {
            String document = store.load(group);
            // A group with nothing stored adds no rows.
            if (document == null) continue;
            try {
                JSONArray items = new JSONObject(document).getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    // optString gives an empty string for a missing title or url, so the two lists
                    // always grow together.
                    titles.add(items.getJSONObject(i).optString("title"));
                    urls.add(items.getJSONObject(i).optString("url"));
                }
            } catch (JSONException e) {
                // Malformed stored JSON ends the reload with the group's name as the message, and
                // rows added before it stay.
                throw new IllegalStateException(group.name, e);
            }
        }
    }

    /**
     * The view's context must be a MainScreen for this cast to hold.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MainScreen) getContext()).getSlideInBrowser().openUri(urls.get(position));
    }
}
