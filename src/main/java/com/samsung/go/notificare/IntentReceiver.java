/*
 * On push registration, registers the device with Notificare using the received token and
 * DeviceUtils' device ID, passed as both the second and third arguments, and reports back through
 * a RegistrationCallback that holds this receiver.
 */
package com.samsung.go.notificare;

import android.content.Context;

import com.samsung.util.device.DeviceUtils;

import re.notifica.Notificare;
import re.notifica.push.gcm.DefaultIntentReceiver;

public class IntentReceiver extends DefaultIntentReceiver {

    static final String TAG = IntentReceiver.class.getSimpleName();

    @Override
    public void onRegistrationFinished(String deviceToken) {
        Context context = Notificare.shared().getApplicationContext();
        String deviceID = DeviceUtils.getDeviceId(context);
        Notificare.shared().registerDevice(deviceToken, deviceID, deviceID, new RegistrationCallback(this));
    }
}
