/*
 * Background thread that finds the feed group whose url equals the given uri, fetches it through a
 * FeedCache at the current location setting, puts the result in a new FeedStore and saves that
 * store.
 */
package com.samsung.go.update;

import android.content.Context;

import com.samsung.go.Go;
import com.samsung.go.Log2;
import com.samsung.go.cache.FeedCache;
import com.samsung.go.cache.FeedStore;
import com.samsung.go.data.feeds.groups.FeedGroup;
import com.samsung.go.widget.FeedFetcher;

import java.io.IOException;

/** Retrieves the document at one URI into the store, as the group whose URL it is, then notifies feedSync. */
class RetrieveThread extends Thread {
    private final Context context;
    private final String uri;

    RetrieveThread(Context context, String uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void run() {
        Go app = Go.get(context);
        try {
            // Every group is checked, so groups sharing a url are each fetched and saved; a uri
            // matching no group fetches nothing but still notifies.
            for (FeedGroup group : app.feeds.all) {
                if (group.url.equals(uri)) {
                    FeedStore store = new FeedStore(context);
                    store.put(group, new FeedCache(new FeedFetcher(context), app.settings.location).get(group));
                    store.save(app.settings.location);
                }
            }
        } catch (IOException e) {
            // A failed fetch or save is only logged; the finally block still runs.
            Log2.info("RetrieveThread", uri + " failed: " + e);
        } finally {
            app.feedSync.notifyChanged();
        }
    }
}
