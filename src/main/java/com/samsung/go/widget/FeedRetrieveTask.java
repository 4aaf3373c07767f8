/*
 * Retrieves one feed group for a refresh: it gets the group's feed from the service's feedSource,
 * puts it into feedStore, then bumps the shared loaded counter and logs progress. The counter is
 * an AtomicInteger shared by every task of the same refresh, so tasks may run on several threads.
 */
package com.samsung.go.widget;

import com.samsung.go.Go;
import com.samsung.go.Log2;
import com.samsung.go.data.feeds.groups.FeedGroup;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Retrieves one group into the service's store. Progress over all groups of a refresh is
 * (progressStart + groups loaded) / progressTerritory, scaled by progressK.
 */
class FeedRetrieveTask implements Runnable {
    private final RetrieverService service;
    private final FeedGroup feedGroup;
    private final AtomicInteger numOfFeedsLoaded;
    private final int progressStart, progressTerritory;
    private final float progressK;

    FeedRetrieveTask(RetrieverService service, FeedGroup feedGroup, Go app, AtomicInteger numOfFeedsLoaded,
            int progressStart, float progressK, int progressTerritory) {
        this.service = service;
        this.feedGroup = feedGroup;
        this.numOfFeedsLoaded = numOfFeedsLoaded;
        this.progressStart = progressStart;
        this.progressK = progressK;
        this.progressTerritory = progressTerritory;
    }

    @Override
    public void run() {
        try {
            service.feedStore.put(feedGroup, service.feedSource.get(feedGroup));
            // With progressStart 2, the counter at 3 after this group, progressTerritory 10 and
            // progressK 100, progress is 100 * 5 / 10 = 50; progressK is multiplied first, so the
            // division is done in float.
            float progress = progressK * (progressStart + numOfFeedsLoaded.incrementAndGet()) / progressTerritory;
            Log2.info(RetrieverService.logTag, feedGroup.name + " retrieved, progress " + progress);
        } catch (IOException e) {
            Log2.info(RetrieverService.logTag, feedGroup.name + " failed: " + e);
        }
    }
}
