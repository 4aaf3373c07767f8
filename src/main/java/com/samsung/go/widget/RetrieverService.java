/*
 * Background service that refreshes the main and extra feed groups. onHandleIntent accepts only
 * ACTION_RETRIEVE and skips runs while the settings version is 0 or the last main update was
 * within two seconds, then calls refreshFeeds. refreshFeeds wraps the work in the location feed
 * source when location is enabled, fetches all groups only when the loader is available and
 * notifications are enabled, and always records the main update. Each group runs as a
 * FeedRetrieveTask on a thread pool, sharing a loaded counter for progress.
 */
package com.samsung.go.widget;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.samsung.go.Go;
import com.samsung.go.Log2;
import com.samsung.go.ServiceNames;
import com.samsung.go.cache.FeedCache;
import com.samsung.go.cache.FeedSource;
import com.samsung.go.cache.FeedStore;
import com.samsung.go.data.AppSettings;
import com.samsung.go.data.feeds.groups.FeedGroup;
import com.samsung.util.loader.FeedLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RetrieverService extends IntentService {
    static final String logTag = ServiceNames.RETRIEVER_SERVICE.tag;
    public static final String ACTION_RETRIEVE = "action.RETRIEVE";

    @Override
    public void onCreate() {
        super.onCreate();
        Go app = Go.get(this);
        feedStore = new FeedStore(this);
        feedSource = new FeedSource(new FeedCache(new FeedFetcher(this),
                app.settings.location));
        feedLoader = FeedLoader.create(this);
        // Three main groups, so the extra groups start at progress offset 3 of a total of 5.
        mainFeeds = new FeedGroup[] {
            app.feeds.leadFeed,
            app.feeds.mainFeed,
            app.feeds.sharedMainFeed,
        };
        extraFeeds = new FeedGroup[] {
                app.feeds.extraFeed,
                app.feeds.sharedExtraFeed,
        };

    }

    public static void startRetrieve(Context context) {
        Intent intent = new Intent(context, RetrieverService.class);
        context.startService(intent.setAction(ACTION_RETRIEVE));
    }

    public RetrieverService() {
        super(RetrieverService.class.getSimpleName());
    }

    FeedStore feedStore;
    FeedSource feedSource;
    private FeedLoader feedLoader;
    private FeedGroup[] mainFeeds;
    private FeedGroup[] extraFeeds;

    private void retrieveFeeds(final Go app, final FeedGroup[] feeds,
            final int progressStart, final int progressTerritory, final float progressK) {
        final AtomicInteger numOfFeedsLoaded = new AtomicInteger();
        ExecutorService executor = Executors.newCachedThreadPool();
        for (final FeedGroup feedGroup : feeds) {
            executor.execute(new FeedRetrieveTask(this, feedGroup, app, numOfFeedsLoaded, progressStart, progressK, progressTerritory));
        }
        executor.shutdown();

        try {
            // Waits at most 50 seconds; on timeout or interrupt, shutdownNow interrupts tasks
            // still running and the method returns anyway.
            if (!executor.awaitTermination(50000, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }

    private void refreshFeeds(FeedLoader loader) {
        long startTime = System.currentTimeMillis();
        Go app = Go.get(this);
        AppSettings appSettings = app.settings;
        boolean locationEnabled = appSettings.location.isEnabled();
        // Location-based fetching starts only when enabled, and the finally block stops it and
        // saves location on every exit, including exceptions.
        if (locationEnabled)
            feedSource.start(this);
        try {
            if (loader.isAvailable())
                if (appSettings.notifications.isEnabled()){
                    refreshAllFeeds();
            }
            // Runs even when no feeds were fetched.
            appSettings.mainUpdate.update(loader);
            Go.get(this).feedSync.notifyChanged();
        } finally {
            if (locationEnabled) {
                feedSource.stop(this);
                feedStore.save(appSettings.location);
            }
            Log2.info(logTag, "<<< all main feeds " + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    private void refreshAllFeeds() {
        Go app = Go.get(this);
        int progressTotal = mainFeeds.length + extraFeeds.length;  
        float progressK = .5f;        
        retrieveFeeds(app, mainFeeds, 0, progressTotal, progressK);
        // Saves location data between the two passes, after the main groups finished or timed out.
        feedStore.save(app.settings.location);
        retrieveFeeds(app, extraFeeds, mainFeeds.length, progressTotal, progressK);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getAction().equals(ACTION_RETRIEVE)) {
            if (Go.get(this).settings.version.get() != 0)
                // avoid intent spamming
                if (Math.abs(System.currentTimeMillis() - Go.get(this).settings.mainUpdate.getLastTime()) > 2000)
                    refreshFeeds(feedLoader);
            // Called for every ACTION_RETRIEVE intent, even when the refresh was skipped.
            Go.get(this).feeds.updateNotifier.notifyUpdated();
            
        }
    }

}
