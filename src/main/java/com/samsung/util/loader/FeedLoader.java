/*
 * Reports whether a network is connected, using the ConnectivityManager captured when create
 * builds the loader. isAvailable asks again on every call; no active network, or one not
 * connected, gives false.
 */
package com.samsung.util.loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Feeds can be loaded while the device has a connected network. */
public class FeedLoader {
    private final ConnectivityManager connectivity;

    private FeedLoader(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static FeedLoader create(Context context) {
        return new FeedLoader(context);
    }

    public boolean isAvailable() {
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
