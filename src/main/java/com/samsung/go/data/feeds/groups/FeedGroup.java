/*
 * One feed document identified by name; the name yields both the stored file name and the download
 * URL.
 */
package com.samsung.go.data.feeds.groups;

/** A named feed document at &lt;feed base URL&gt;&lt;name&gt;.json. */
public class FeedGroup {
    /** The feed base URL; the system property feeds.url points it at another server. */
    public static final String BASE_URL_PROPERTY = "feeds.url";

    public final String name;
    public final String url;

    public FeedGroup(String name) {
        this.name = name;
        // The property is read at construction, so groups built before it is set keep the built-in
        // base.
        this.url = System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8000/") + name + ".json";
    }
}
