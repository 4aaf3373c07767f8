/*
 * Base service that passes each delivered intent to one abstract method. IntentService runs these
 * one at a time on a worker thread named after this class.
 */
package com.samsung.util.service;

import android.app.IntentService;
import android.content.Intent;

/** An IntentService that hands each intent, a null one too, to handleIntent on its worker thread. */
public abstract class IntentHandlerService extends IntentService {

    public IntentHandlerService() {
        super(IntentHandlerService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        handleIntent(intent);
    }

    protected abstract void handleIntent(Intent intent);
}
