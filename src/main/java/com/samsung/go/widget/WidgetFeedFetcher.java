/*
 * FeedFetcher subtype for the widget tasks; it adds no behaviour of its own.
 */
package com.samsung.go.widget;

import android.content.Context;

/** The widget retriever's fetcher: fetches as FeedFetcher does. */
class WidgetFeedFetcher extends FeedFetcher {

    WidgetFeedFetcher(Context context) {
        super(context);
    }
}
