/*
 * Passes a group's URL and the current location flag to the fetcher; this class keeps no
 * documents, so every get reaches the fetcher.
 */
package com.samsung.go.cache;

import com.samsung.go.data.AppSettings;
import com.samsung.go.data.feeds.groups.FeedGroup;
import com.samsung.go.widget.FeedFetcher;

import java.io.IOException;

/** Gets a group's document through the fetcher, located while the location setting is enabled. */
public class FeedCache {
    private final FeedFetcher fetcher;
    private final AppSettings.Flag location;

    public FeedCache(FeedFetcher fetcher, AppSettings.Flag location) {
        this.fetcher = fetcher;
        this.location = location;
    }

    public String get(FeedGroup group) throws IOException {
        // The flag is read on each call, so a settings change takes effect on the next fetch.
        return fetcher.fetch(group.url, location.isEnabled());
    }
}
