/*
 * Completion handler for the push SDK's device registration: success logs the device id, and
 * failure logs the error together with the receiver's string form, both under IntentReceiver's
 * tag.
 */
package com.samsung.go.notificare;

import android.util.Log;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;

/** Logs how the device registration that the IntentReceiver started ended. */
public class RegistrationCallback implements NotificareCallback<String> {

    /**
     * Kept only so it can be named in the failure log.
     */
    private final IntentReceiver receiver;

    public RegistrationCallback(IntentReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSuccess(String deviceId) {
        Log.d(IntentReceiver.TAG, "device registered: " + deviceId);
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(IntentReceiver.TAG, "device registration failed by " + receiver, error);
    }
}
