/*
 * Removes the stored JSON file of every feed group, app and widget alike, from the files folder,
 * then signals the outcome through exactly one of two callbacks.
 */
package com.samsung.go.cache;

import android.content.Context;

import com.samsung.go.Go;
import com.samsung.go.data.feeds.groups.FeedGroup;

import java.io.File;

/** Deletes the stored feeds of the app's and the widget's groups. */
public class DataCleaner {
    private final Context context;

    public DataCleaner(Context context) {
        this.context = context;
    }

    /**
     * Deletes the stored feeds here (inline) or on a thread of its own, then runs completed, or failed
     * if a stored feed could not be deleted. Returns whether the clean goes on in the background.
     */
    public boolean clean(boolean inline, Runnable completed, Runnable failed) {
        // The chosen callback runs on the thread that did the deletes; in background mode that is
        // the new thread, so callers must move UI work themselves.
        Runnable clean = () -> (deleteAll() ? completed : failed).run();
        if (inline) clean.run();
        else new Thread(clean).start();
        return !inline;
    }

    private boolean deleteAll() {
        Go app = Go.get(context);
        boolean deleted = true;
        // Both arrays come from the application, so the names built here match the files FeedStore
        // writes: the group name plus .json.
        for (FeedGroup[] groups : new FeedGroup[][] {app.feeds.all, app.widgetFeeds.all}) {
            for (FeedGroup group : groups) {
                File file = new File(context.getFilesDir(), group.name + ".json");
                // A missing file counts as deleted; one failed delete makes the result false, but
                // the loop still tries all remaining groups.
                deleted &= !file.exists() || file.delete();
            }
        }
        return deleted;
    }
}
