/*
 * Reads and writes each feed group's document as a private file named after the group. put queues
 * a document and writes the queue at once while the location setting is off; otherwise documents
 * wait until a caller invokes save. put and save are synchronized so the pending map is never
 * filled and drained at the same time; load is not synchronized and reads whatever file is on
 * disk.
 */
package com.samsung.go.cache;

import android.content.Context;

import com.samsung.go.Go;
import com.samsung.go.data.AppSettings;
import com.samsung.go.data.feeds.groups.FeedGroup;
import com.samsung.go.widget.FeedFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each group's document as the file &lt;name&gt;.json in the app's files folder. While the
 * location setting is enabled the store is locked: retrieved documents wait for save.
 */
public class FeedStore {
    private final Context context;
    /**
     * Pending documents by group, in insertion order; a second put for the same group replaces the
     * document but keeps its first position.
     */
    private final Map<FeedGroup, String> retrieved = new LinkedHashMap<>();

    public FeedStore(Context context) {
        this.context = context;
    }

    public synchronized void put(FeedGroup group, String document) {
        retrieved.put(group, document);
        AppSettings.Flag location = Go.get(context).settings.location;
        // The flag is read on each put; when it is off, this put also flushes any documents queued
        // while it was on.
        if (!location.isEnabled()) save(location);
    }

    /** Writes the documents retrieved since the last save; a group without one keeps its file. */
    public synchronized void save(AppSettings.Flag location) {
        for (Map.Entry<FeedGroup, String> entry : retrieved.entrySet()) {
            // MODE_PRIVATE truncates the file, so each save writes the full document rather than
            // appending.
            try (OutputStream out = context.openFileOutput(entry.getKey().name + ".json", Context.MODE_PRIVATE)) {
                out.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A write failure stops the loop and escapes unchecked before clear, so every
                // entry still in the map, the failed one included, stays queued.
                throw new IllegalStateException(e);
            }
        }
        retrieved.clear();
    }

    /** The stored document of a group, or null before its first save. */
    public String load(FeedGroup group) {
        try (InputStream in = context.openFileInput(group.name + ".json")) {
            // Turning the stream into text is left to FeedFetcher.read.
            return FeedFetcher.read(in);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
