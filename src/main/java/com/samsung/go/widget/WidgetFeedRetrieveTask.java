/*
 * Fetches one group for a widget refresh through a new FeedCache built on a WidgetFeedFetcher and
 * the app's current location setting, then puts the result into the service's feedStore.
 */
package com.samsung.go.widget;

import com.samsung.go.Go;
import com.samsung.go.Log2;
import com.samsung.go.cache.FeedCache;
import com.samsung.go.data.feeds.groups.FeedGroup;

import java.io.IOException;

/** Retrieves one group into the widget retriever's store; a failed group keeps its stored feed. */
class WidgetFeedRetrieveTask implements Runnable {
    private final WidgetRetrieverService service;
    private final FeedGroup feedGroup;
    private final Go app;

    WidgetFeedRetrieveTask(WidgetRetrieverService service, FeedGroup feedGroup, Go app) {
        this.service = service;
        this.feedGroup = feedGroup;
        this.app = app;
    }

    @Override
    public void run() {
        try {
            // The service itself serves as the fetcher's Context; put runs only if get returns, so
            // an IOException leaves the store unchanged.
            service.feedStore.put(feedGroup, new FeedCache(new WidgetFeedFetcher(service), app.settings.location).get(feedGroup));
            Log2.info(WidgetRetrieverService.logTag, feedGroup.name + " retrieved");
        } catch (IOException e) {
            Log2.info(WidgetRetrieverService.logTag, feedGroup.name + " failed: " + e);
        }
    }
}
