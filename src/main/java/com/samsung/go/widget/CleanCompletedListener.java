/*
 * Wakes every thread waiting on the service's monitor; it locks the same object first, because
 * notifyAll without holding that lock throws IllegalMonitorStateException.
 */
package com.samsung.go.widget;

/** Wakes the widget retriever that waits for the clean; it goes on to fetch. */
class CleanCompletedListener implements Runnable {
    private final WidgetRetrieverService service;

    CleanCompletedListener(WidgetRetrieverService service) {
        this.service = service;
    }

    @Override
    public void run() {
        synchronized (service) {
            service.notifyAll();
        }
    }
}
