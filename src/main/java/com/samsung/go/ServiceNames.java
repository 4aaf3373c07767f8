/*
 * Each constant carries the tag string its service logs under, read through the public tag field.
 */
package com.samsung.go;

/** The services' log tags. */
public enum ServiceNames {
    RETRIEVER_SERVICE("RetrieverService"),
    WIDGET_RETRIEVER_SERVICE("WidgetRetrieverService");

    public final String tag;

    ServiceNames(String tag) {
        this.tag = tag;
    }
}
