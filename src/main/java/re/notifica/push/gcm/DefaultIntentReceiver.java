/*
 * Routes push, location and geofence events to the Notificare singleton. A finished GCM
 * registration or unregistration is mirrored to the Notificare device registration. A location
 * update is sent to the backend and then used to fetch the nearest geofences, which become the
 * monitored regions. Region enter and exit fire a backend trigger, and an opened notification
 * either runs an action handler built by reflection or starts NotificationActivity. Location work
 * is skipped until Notificare has a device id, so registration has to finish first, and every
 * asynchronous result is only logged.
 */
package re.notifica.push.gcm;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.Geofence;

import java.util.List;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;
import re.notifica.ui.NotificationAction;
import re.notifica.ui.NotificationActivity;

/**
 * Default Receiver implementation for Notificare. To change the implementation, this class needs to be extended.
 */
public class DefaultIntentReceiver extends BaseIntentReceiver {
    /**
     * Default tag for logging.
     */
    static final String TAG = DefaultIntentReceiver.class.getSimpleName();

    /**
     * Launches the application main activity with a services error action, passing the
     * error code as an extra
     *
     * @param errorCode The error code that needs to be used to show the error to the user.
     */
    protected void launchMainActivityWithErrorIntent(int errorCode) {
        // The launch intent is null when the package declares no launcher activity, and then
        // nothing is started. The custom action and the error code extra let the main activity
        // tell this start apart from a normal launch.
        Intent launch = Notificare.shared().getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(
                        Notificare.shared().getApplicationContext().getPackageName());
        if (launch != null) {
            launch.setAction("re.notifica.intent.action.ServicesError");
            launch.putExtra("re.notifica.intent.extra.ErrorCode", errorCode);
            Notificare.shared().getApplicationContext().startActivity(launch);
        }
    }

    @Override
    public void onActionReceived(Uri url) {
        // Reuses the package launch intent with the URL set as its data, so the main activity can
        // read the action URI from getData(). Nothing happens if the package has no launch intent.
        Intent launch = Notificare.shared().getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(
                        Notificare.shared().getApplicationContext().getPackageName());
        if (launch != null) {
            launch.setData(url);
            Notificare.shared().getApplicationContext().startActivity(launch);
        }
    }

    @Override
    public void onLocationUpdateReceived(Location location) {
        Log.d(TAG, "Location updated to " + location.getLatitude() + "," + location.getLongitude());
        // Only do stuff if the device registration with Notificare is complete
        if (Notificare.shared().getDeviceId() != null) {
            // Update the current location on the Notificare backend.
            Notificare.shared().updateLocation(location, new NotificareCallback<Boolean>() {
                @Override
                public void onError(NotificareError e) {
                    Log.e(TAG, "Error updating location", e);
                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    Log.d(TAG, "Successfully updated location");
                }
            });

            // Download the nearest geofences and refresh the monitored regions with them.
            Notificare.shared().fetchNearestGeofences(location, new NotificareCallback<List<Geofence>>() {
                @Override
                public void onError(NotificareError e) {
                    Log.e(TAG, "Error fetching geofences", e);
                }

                @Override
                public void onSuccess(List<Geofence> geofences) {
                    Notificare.shared().refreshGeofences(geofences);
                }
            });
        }
    }

    @Override
    public void onNotificationOpened(String alert, String notificationId, Bundle extras) {
        // Both parcelables must be present for the action path. A null extras bundle would throw
        // here, before either branch is chosen.
        NotificareAction action = extras.getParcelable("re.notifica.intent.extra.Action");
        NotificareNotification notification = extras.getParcelable("re.notifica.intent.extra.Notification");

        if (action != null && notification != null) {
            try {
                // The action's type string is used as a fully qualified class name. That class
                // must be a NotificationAction with a public (Activity, NotificareNotification,
                // NotificareAction) constructor. The Activity argument is null because a receiver
                // has none, so the handler has to work without one. An unknown class, a missing
                // constructor or a failed cast is caught below and only logged.
                NotificationAction handler = (NotificationAction) Class.forName(action.getType())
                        .getConstructor(Activity.class, NotificareNotification.class, NotificareAction.class)
                        .newInstance(
                                null, notification, action
                        );
                // The handler reports back asynchronously, and its outcome is only logged.
                handler.handleAction(new NotificareCallback<NotificarePendingResult>() {
                    @Override
                    public void onError(NotificareError notificareError) {
                        Log.e(TAG, "error handling action", notificareError);
                    }

                    @Override
                    public void onSuccess(NotificarePendingResult notificarePendingResult) {
                        Log.d(TAG, "action handle successfully");
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "error instantiating Action Handler", e);
            }
        } else {
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity. CLEAR_TOP reuses an existing NotificationActivity
            // instance in the task, and EXCLUDE_FROM_RECENTS keeps that task out of the recents
            // list. All of the original extras are forwarded so the activity gets the same
            // notification data.
            Intent launch = new Intent()
                    .setClass(Notificare.shared().getApplicationContext(),
                            NotificationActivity.class)
                    .setAction("re.notifica.intent.action.NotificationOpened").putExtras(extras)
                    .addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Passes Notificare's current display-message setting along so NotificationActivity
            // can decide how to present the message.
            launch.putExtra("re.notifica.intent.extra.DisplayMessage",
                    Notificare.shared().getDisplayMessage());

            // log analytics
            Notificare.shared().getEventLogger().logOpenNotification(notificationId);
            // Each open made through this path logs two events for the same id, a plain open and
            // an influenced open. The action-handler path logs neither.
            Notificare.shared().getEventLogger().logOpenNotificationInfluenced(notificationId);

            Notificare.shared().getApplicationContext().startActivity(launch);
        }

        // If the auto-cancel property is set, cancel the opened notification
        if (Notificare.shared().getAutoCancel()) {
            // Runs after either branch, so the notification is cancelled whether an action handler
            // ran or the activity was started.
            Notificare.shared().cancelNotification(notificationId);
        }
    }

    @Override
    public void onNotificationReceived(String alert, String notificationId, Bundle extras) {
        // Delegates unchanged to the base class and is left here as an override point.
        super.onNotificationReceived(alert, notificationId, extras);
    }

    /**
     * Enter and exit differ only in the trigger name and in the log text.
     */
    @Override
    public void onRegionEnter(List<Geofence> geofences) {
        // Only the first triggered region is used.
        Geofence triggered = geofences.get(0);

        // Only the request id of the first element is sent. An empty list makes get(0) throw before anything
        // is triggered.
        Notificare.shared().trigger("re.notifica.trigger.region.Enter", triggered.getRequestId(), new NotificareCallback<Boolean>() {
            @Override
            public void onError(NotificareError e) {
                Log.e(TAG, "Error triggering region enter", e);
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.d(TAG, "Triggered region enter");
            }
        });
    }

    @Override
    public void onRegionExit(List<Geofence> geofences) {
        // Only the first triggered region is used.
        Geofence triggered = geofences.get(0);

        // Only the request id of the first element is sent. An empty list makes get(0) throw before anything
        // is triggered.
        Notificare.shared().trigger("re.notifica.trigger.region.Exit", triggered.getRequestId(), new NotificareCallback<Boolean>() {
            @Override
            public void onError(NotificareError e) {
                Log.e(TAG, "Error triggering region exit", e);
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.d(TAG, "Triggered region exit");
            }
        });
    }

    @Override
    public void onRegistrationFinished(String deviceToken) {
        Log.d(TAG, "Device registered to GCM");

        // Hands the GCM token to Notificare. Until Notificare has a device id,
        // onLocationUpdateReceived does nothing.
        Notificare.shared().registerDevice(deviceToken, new NotificareCallback<String>() {
            @Override
            public void onError(NotificareError e) {
                Log.e(TAG, "Error registering device", e);
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "Successfully registered");
            }
        });
    }

    @Override
    public void onServicesError(int statusCode) {
        // Both branches only log, choosing the message by whether the app is in the foreground.
        if (Notificare.shared().isForeground()) {
            Log.d(TAG,
                    "Services error occurred while in foreground, maybe show dialog in activity?");
        } else {
            Log.d(TAG,
                    "Services error occurred while in background, maybe log or take other action in background");
        }
    }

    @Override
    public void onUnregistrationFinished() {
        Log.d(TAG, "Device unregistered from GCM");

        // Mirrors the GCM unregistration by removing the device from Notificare as well.
        Notificare.shared().unregisterDevice(new NotificareCallback<Boolean>() {
            @Override
            public void onError(NotificareError e) {
                Log.e(TAG, "Error unregistering device", e);
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.d(TAG, "Successfully unregistered");
            }
        });
    }
}
