/*
 * Background service that refreshes the feed groups shown by the home screen widget, optionally
 * clearing stored data first. onHandleIntent accepts ACTION_RETRIEVE and ACTION_CLEAN_AND_RETRIEVE
 * and applies the same version and two-second guards as the main retriever, based on
 * widgetUpdate's last time. refreshFeeds asks WidgetService to redraw before and after fetching
 * and records the widget update. refreshFeedGroups may first run the data cleaner and block on
 * this service's monitor until its callbacks answer, then fetches two main groups and four widget
 * groups on thread pools.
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

public class WidgetRetrieverService extends IntentService {
    static final String logTag = ServiceNames.WIDGET_RETRIEVER_SERVICE.tag;

    /**
     * Actions: CLEAN_AND_RETRIEVE, RETRIEVE
     */
    public static final String ACTION_RETRIEVE = "action.RETRIEVE",
            ACTION_CLEAN_AND_RETRIEVE = "action.CLEAN_AND_RETRIEVE";

    @Override
    public void onCreate() {

        super.onCreate();
        Go app = Go.get(this);
        feedStore = new FeedStore(this);
        feedSource = new FeedSource(new FeedCache(new WidgetFeedFetcher(this),
                app.settings.location));

        feedLoader = FeedLoader.create(this);
        mainFeeds = new FeedGroup[] {
                app.feeds.sharedMainFeed,
                app.widgetFeeds.mainFeed
        };
        widgetFeeds = new FeedGroup[] {
                app.widgetFeeds.headlineFeed,
                app.widgetFeeds.detailFeed,
                app.widgetFeeds.extraFeed,
                app.feeds.sharedExtraFeed,
        };
    }

    /**
     * cleanList selects ACTION_CLEAN_AND_RETRIEVE, which makes the run clear stored data before
     * fetching.
     */
    public static void startRetrieve(Context context, boolean cleanList) {
        Intent intent = new Intent(context, WidgetRetrieverService.class);
        if (cleanList)
            context.startService(intent.setAction(ACTION_CLEAN_AND_RETRIEVE));
        else
            context.startService(intent.setAction(ACTION_RETRIEVE));
    }

    public WidgetRetrieverService() {
        super(WidgetRetrieverService.class.getSimpleName());
    }
    FeedStore feedStore;
    private FeedSource feedSource;
    private FeedLoader feedLoader;
    private FeedGroup[] mainFeeds;
    private FeedGroup[] widgetFeeds;
    /**
     * Set true before each refresh and read after the clean wait; the clean listeners receive this
     * service and so can change it before fetching starts.
     */
    boolean needsRefresh;

    private void retrieveFeeds(final Go app, final FeedGroup[] feeds,
            final int progressStart, final int progressTerritory) {
        ExecutorService executor = Executors.newCachedThreadPool();
        for (final FeedGroup feedGroup : feeds) {
            executor.execute(new WidgetFeedRetrieveTask(this, feedGroup, app));
        }
        executor.shutdown();

        try {
            // Same 50-second cap as the main retriever; unfinished WidgetFeedRetrieveTasks are
            // interrupted by shutdownNow.
            if (!executor.awaitTermination(50000, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }

    private void refreshFeeds(FeedLoader loader, boolean cleanList) {
        long startTime = System.currentTimeMillis();
        Go app = Go.get(this);
        AppSettings appSettings = app.settings;
        boolean locationEnabled = appSettings.location.isEnabled();
        if (locationEnabled)
            feedSource.start(this);
        try {
            if (loader.isAvailable())
                if (appSettings.notifications.isEnabled()) {
                    // Widget update state is reset and the widgets are redrawn before fetching;
                    // the second redraw after fetching also runs WidgetOpenChecker.
                    appSettings.widgetUpdate.reset();
                    updateWidgets(false);
                    refreshFeedGroups(cleanList);
                    updateWidgets(true);
            }
            // Recorded on every guarded run, even when nothing was fetched.
            appSettings.widgetUpdate.update(loader);
            Go.get(this).feedSync.notifyChanged();
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } finally {
            if (locationEnabled) {
                feedSource.stop(this);
                feedStore.save(appSettings.location);
            }
            Log2.info(logTag, "<<< all widget feeds " + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    private void updateWidgets(boolean close) {
        // Delegates drawing to WidgetService through ACTION_UPDATE; close adds the open-widget
        // check.
        WidgetService.startWithAction(this, WidgetService.ACTION_UPDATE);
        if (close)
            WidgetOpenChecker.check(this);
    }

    private void refreshFeedGroups(boolean cleanList) {
        Go app = Go.get(this);
        needsRefresh = true;
        if (cleanList)
                synchronized(this) {
            // Only waits when clean reports it started; the wait ends on a notify through this
            // monitor or after 10 seconds, whichever comes first.
            if (app.dataCleaner.clean(false, new CleanCompletedListener(this), new CleanFailedListener(this))) {
            // wait for the clean callbacks, at most 10 seconds
                    try {
                        wait(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
        }

        if (needsRefresh) {
            // Six groups in total; the widget groups start at offset 2.
            int progressTotal = mainFeeds.length + widgetFeeds.length;
            retrieveFeeds(app, mainFeeds, 0, progressTotal);
            // Location is saved between passes, as in the main retriever.
            feedStore.save(app.settings.location);
            retrieveFeeds(app, widgetFeeds, mainFeeds.length, progressTotal);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean cleanList = intent.getAction().equals(ACTION_CLEAN_AND_RETRIEVE);
        if (cleanList || intent.getAction().equals(ACTION_RETRIEVE)) {
            if (Go.get(this).settings.version.get() != 0)
                // avoid intent spamming
                if (Math.abs(System.currentTimeMillis() - Go.get(this).settings.widgetUpdate.getLastTime()) > 2000)
                    refreshFeeds(feedLoader, cleanList);
        }
    }
}
