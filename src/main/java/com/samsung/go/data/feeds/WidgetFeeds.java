/*
 * The widget's four feed groups; the widget_ prefix keeps their file names apart from those of the
 * main app.
 */
package com.samsung.go.data.feeds;

import com.samsung.go.data.feeds.groups.FeedGroup;

/** The widget's feed groups. */
public class WidgetFeeds {
    public final FeedGroup mainFeed = new FeedGroup("widget_main"),
            headlineFeed = new FeedGroup("widget_headline"),
            detailFeed = new FeedGroup("widget_detail"),
            extraFeed = new FeedGroup("widget_extra");
    /**
     * DataCleaner deletes the files of the groups listed here.
     */
    public final FeedGroup[] all = {mainFeed, headlineFeed, detailFeed, extraFeed};
}
