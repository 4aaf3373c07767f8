/*
 * Receives GCM broadcasts and, through the library base class, hands them to PushService, which it
 * names by its full class name.
 */
package re.notifica.push.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PushReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "re.notifica.push.gcm.PushService";
    }
}
