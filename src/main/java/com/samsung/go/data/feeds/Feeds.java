/*
 * Defines the five main-app feed groups, each a name that fixes both its file and its URL, plus an
 * observable that MainFragment listens on.
 */
package com.samsung.go.data.feeds;

import android.database.DataSetObservable;

import com.samsung.go.data.feeds.groups.FeedGroup;

/** The app's feed groups, and the notifier that fires after each retrieval request. */
public class Feeds {
    public final FeedGroup leadFeed = new FeedGroup("lead"),
            mainFeed = new FeedGroup("main"),
            sharedMainFeed = new FeedGroup("shared_main"),
            extraFeed = new FeedGroup("extra"),
            sharedExtraFeed = new FeedGroup("shared_extra");
    /**
     * DataCleaner walks this array, so a new group must also be listed here or its file is never
     * deleted.
     */
    public final FeedGroup[] all = {leadFeed, mainFeed, sharedMainFeed, extraFeed, sharedExtraFeed};
    public final UpdateNotifier updateNotifier = new UpdateNotifier();

    public static class UpdateNotifier extends DataSetObservable {
        /**
         * Only renames notifyChanged, which runs each registered observer's onChanged on the
         * calling thread.
         */
        public void notifyUpdated() {
            notifyChanged();
        }
    }
}
