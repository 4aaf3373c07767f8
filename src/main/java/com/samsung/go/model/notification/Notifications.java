/*
 * Builds the inbox by reading the stored documents of the extra and shared_extra groups and
 * turning each entry of their items array into a NotificationItem. Every call rereads the files,
 * because nothing is cached.
 */
package com.samsung.go.model.notification;

import android.content.Context;

import com.samsung.go.Go;
import com.samsung.go.cache.FeedStore;
import com.samsung.go.data.feeds.groups.FeedGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The notification inbox: the stored items of the extra and shared_extra groups. */
public class Notifications {
    private final Context context;

    public Notifications(Context context) {
        this.context = context;
    }

    public List<NotificationItem> getAll() {
        Go app = Go.get(context);
        // A fresh store is enough here, since load reads straight from the files.
        FeedStore store = new FeedStore(context);
        List<NotificationItem> items = new ArrayList<>();
        for (FeedGroup group : new FeedGroup[] {app.feeds.extraFeed, app.feeds.sharedExtraFeed}) {
            String document = store.load(group);
            // A group that has never been saved is skipped, so with no files the list is empty.
            if (document == null) continue;
            try {
                JSONArray array = new JSONObject(document).getJSONArray("items");
                // Items keep their file order, with extra before shared_extra.
                for (int i = 0; i < array.length(); i++) items.add(new NotificationItem(context, array.getJSONObject(i)));
            } catch (JSONException e) {
                // Malformed JSON or a missing items array fails the whole call, with the group
                // name as the message.
                throw new IllegalStateException(group.name, e);
            }
        }
        return items;
    }
}
