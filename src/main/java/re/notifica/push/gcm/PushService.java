/*
 * Acts as the GCM intent service, whose callbacks the library base class invokes. Registration,
 * unregistration, errors and incoming messages become explicit broadcasts to the receiver class
 * that Notificare reports, using Notificare's own action names and extra keys. The sender id comes
 * from the gcmSender property. Deleted messages and recoverable errors are only logged.
 */
package re.notifica.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import re.notifica.Notificare;

public class PushService extends GCMBaseIntentService {
    private final static String TAG = "PushService"; 
    
    @Override
    protected String[] getSenderIds(Context context) {
        // Only one sender id is registered. If the property is missing, Properties.getProperty
        // returns null and the array holds null.
        return new String[] { Notificare.shared().getProperties().getProperty("gcmSender") };
    }
    
    @Override
    protected void onDeletedMessages(Context context, int total) {
        // Deleted messages are only logged and are not broadcast to the receiver.
        Log.d(TAG, "onDeletedMessages: " + total);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.d(TAG, "onError: " + errorId);
        
        // The intent names its component explicitly, so only Notificare's configured receiver
        // class gets it. The GCM error id is passed along as the error message.
        Intent intent = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
        intent.setAction("re.notifica.intent.action.Error");
        intent.putExtra("re.notifica.intent.extra.ErrorMessage", errorId);
        sendBroadcast(intent);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Assumes the message carries extras, because getExtras() returns null when there are none
        // and this line would then throw.
        Log.d(TAG, "onMessage: " + intent.getExtras().toString());
        
        Bundle extras = new Bundle();
        
        // Three GCM keys are renamed to Notificare extras: alert becomes the Alert extra, id
        // becomes NotificationId and sound becomes Sound. The wake lock id is dropped so it does
        // not reach the receiver. Every other key is copied under its own name through
        // getStringExtra, which yields null for values that are not strings.
        for (String key : intent.getExtras().keySet()) {
            if (key.equals("alert"))
               extras.putString("re.notifica.intent.extra.Alert", intent.getStringExtra("alert"));
            else if (key.equals("id"))
                extras.putString("re.notifica.intent.extra.NotificationId", intent.getStringExtra("id"));
            else if (key.equals("sound"))
                extras.putString("re.notifica.intent.extra.Sound", intent.getStringExtra("sound"));
            else if (key.equals("android.support.content.wakelockid"))
                continue;
            else
                extras.putString(key, intent.getStringExtra(key));
        }   
        
        Intent broadcast = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
        broadcast.setAction("re.notifica.intent.action.NotificationReceived");
        broadcast.putExtras(extras);
        sendBroadcast(broadcast);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.d(TAG, "onRecoverableError: " + errorId);
        // The base class still decides whether GCM retries.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "onRegistered: " + registrationId);
        
        // The GCM registration id travels in the DeviceId extra.
        Intent intent = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
        intent.setAction("re.notifica.intent.action.RegistrationFinished");
        intent.putExtra("re.notifica.intent.extra.DeviceId", registrationId);
        sendBroadcast(intent);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d(TAG, "onUnregistered: " + registrationId);
        
        Intent intent = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
        intent.setAction("re.notifica.intent.action.UnregistrationFinished");
        // Carries no extras, because the registration id is only logged.
        sendBroadcast(intent);
    }
}
