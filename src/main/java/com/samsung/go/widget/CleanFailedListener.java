/*
 * Works like CleanCompletedListener but first clears needsRefresh under the service's lock, so a
 * woken waiter sees false.
 */
package com.samsung.go.widget;

/** Wakes the widget retriever that waits for the clean, and has it skip the fetch. */
class CleanFailedListener implements Runnable {
    private final WidgetRetrieverService service;

    CleanFailedListener(WidgetRetrieverService service) {
        this.service = service;
    }

    @Override
    public void run() {
        synchronized (service) {
            service.needsRefresh = false;
            service.notifyAll();
        }
    }
}
