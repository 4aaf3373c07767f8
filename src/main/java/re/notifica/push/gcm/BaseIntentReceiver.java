package re.notifica.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;

/**
 * Dispatches the Notificare broadcast actions to overridable hooks and builds the system
 * notification. Every default hook only logs, except onNotificationReceived, which fetches and
 * posts a notification.
 */
public abstract class BaseIntentReceiver extends BroadcastReceiver
{
	/**
	 * Upper bound on action buttons. A notification with more actions gets none at all, not the
	 * first few.
	 */
	public static int MAX_ACTION_SIZE = 3;
	
	final static String TAG = BaseIntentReceiver.class.getSimpleName();

	/**
	 * Method is called when the Notificare Service has been started and is ready to handle Notificare related requests.
	 */
	public void onReady()
	{
		Log.i(TAG, "Notificare is ready, please override onReady if you want to receive these intents");
	}

	/**
	 * Method is called when an error occurred while registering the device
	 * 
	 * @param errorMessage The error message
	 */
	public void onRegistrationError(String errorMessage)
	{
		Log.i(TAG, "Registration failed, please override onRegistrationError if you want to receive these intents");
	}

	/**
	 * Method is called when the registration of the device has been completed
	 * 
	 * @param deviceId The device ID for this application, which was registered with Notificare 
	 */
	public void onRegistrationFinished(String deviceId)
	{
		Log.i(TAG, "Registration finished, please override onRegistrationFinished if you want to receive these intents");
	}

	
	/**
	 * Method is called when the unregistration of the device is completed
	 */
	public void onUnregistrationFinished()
	{
		Log.i(TAG, "Unregistration finished, please override onUnregistrationFinished if you want to receive these intents");
	}

	/**
	 * Builds and posts a system notification from the given extras, without a fetched notification
	 */
	final void generateNotification(Bundle extras)
	{
		generateNotification(null, extras);
	}

	/**
	 * Builds and posts a system notification from the given extras. Actions are added when the fetched notification
	 * is an alert with at most MAX_ACTION_SIZE actions
	 */
	final void generateNotification(NotificareNotification notification, Bundle extras)
	{
		// Get the android icon resource id
		int icon = Notificare.shared().getApplicationContext().getApplicationInfo().icon;
		long when = System.currentTimeMillis();

		// Tapping the notification broadcasts NotificationOpened back to the app's intent receiver
		// with the original extras, plus the fetched notification when there is one.
		Intent notificationIntent = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
		notificationIntent.setAction("re.notifica.intent.action.NotificationOpened");
		notificationIntent.putExtras(extras);
		
		if (notification != null)
		{
			notificationIntent.putExtra("re.notifica.intent.extra.Notification", notification);
		}
		
		// FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent, so the extras attached
		// here are the ones delivered.
		PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(Notificare.shared().getApplicationContext(), Notificare.shared().getNotificationSequence(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Intent notificationDeletedIntent = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
		notificationDeletedIntent.setAction("re.notifica.intent.action.NotificationDeleted");
		// Dismissal carries the same extras, including the fetched notification, so the deleted
		// handler can read the notification ID.
		notificationDeletedIntent.putExtras(notificationIntent.getExtras());
		
		PendingIntent notificationDeletedPendingIntent = PendingIntent.getBroadcast(Notificare.shared().getApplicationContext(), Notificare.shared().getNotificationSequence(), notificationDeletedIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				
		// Content text and ticker both come from the Alert extra; a missing Alert leaves both
		// empty.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(Notificare.shared().getApplicationContext())
		.setAutoCancel(Notificare.shared().getAutoCancel())
		.setSmallIcon(icon)
		.setContentTitle(Notificare.shared().getApplicationName())
		.setContentText(notificationIntent.getStringExtra("re.notifica.intent.extra.Alert"))
		.setWhen(when)
		.setContentIntent(notificationPendingIntent)
		.setDeleteIntent(notificationDeletedPendingIntent)
		.setTicker(notificationIntent.getStringExtra("re.notifica.intent.extra.Alert"));
				
		//Assuming that if notification is provided then it was already fetched successfully
		if (notification != null && notification.getType().equals(NotificareNotification.TYPE_ALERT))
		{
			ArrayList<NotificareAction> actions = notification.getActions();
			
			// Buttons are added only for one to MAX_ACTION_SIZE actions. With the limit of 3, a
			// list of 4 adds no buttons.
			if (actions != null && actions.size() > 0 && actions.size() <= MAX_ACTION_SIZE)
			{
				for (NotificareAction action : actions)
				{
					Intent actionIntent = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
					actionIntent.setAction("re.notifica.intent.action.NotificationOpened");
					// The NotificareAction rides along in the extras, so the opened handler can
					// tell which button was pressed.
					actionIntent.putExtra("re.notifica.intent.extra.Action", action);
					actionIntent.putExtras(notificationIntent.getExtras());
					PendingIntent pendingIntent = PendingIntent.getBroadcast(Notificare.shared().getApplicationContext(), Notificare.shared().getNotificationSequence(), actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
						
					// No icon resource is given for the button.
					builder.addAction(0, action.getLabel(), pendingIntent);
				}
			}
		}
		
		//Setting Sound
		String sound = notificationIntent.getStringExtra("re.notifica.intent.extra.Sound");
		
		// Without a Sound extra, no sound is set here.
		if (sound != null)
		{
			// The literal "default" selects the system default sound; any other value names a raw
			// resource in the app package.
			if (sound.equals("default"))
			{
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
			else
			{
				int soundId = Notificare.shared().getApplicationContext().getResources().getIdentifier(notificationIntent.getStringExtra("re.notifica.intent.extra.Sound"), "raw", Notificare.shared().getApplicationContext().getPackageName());
				
				// getIdentifier returns 0 when no raw resource has that name, and the notification
				// then gets no custom sound.
				if (soundId != 0)
				{
					builder.setSound(Uri.parse("android.resource://" + Notificare.shared().getApplicationContext().getPackageName() + "/" + soundId));
				}
			}
		}
		
		NotificationManager notificationManager = (NotificationManager) Notificare.shared().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification ID is the tag and 0 the id. A later push with the same ID replaces this
		// one, while pushes with different IDs stay side by side.
		notificationManager.notify(notificationIntent.getStringExtra("re.notifica.intent.extra.NotificationId"), 0, builder.build());
	}
	
	/**
	 * Method is called when a custom action intent was received.
	 * @param uri The uri of the action
	 */
	public void onActionReceived(Uri uri)
	{
		Log.i(TAG, "Action received, please override onActionReceived if you want to receive these intents");
	}

	
	/**
	 * Method is called when a location update was received
	 * @param location The update location
	 */
	public void onLocationUpdateReceived(Location location)
	{
		Log.i(TAG, "Location update received, please override onLocationUpdateReceived if you want to receive these intents");
	}

	/**
	 * Method is called when a notification open message was received
	 * 
	 * @param alert The main message of the notification, as shown in the system notification
	 * @param notificationId The notification ID used to identify this notification
	 * @param extras Other data stored in the notification intent
	 */
	public void onNotificationOpened(String alert, String notificationId, Bundle extras)
	{
		Log.i(TAG, "Notification opened, please override onNotificationOpened if you want to receive these intents");
	}

	/**
	 * Method is called when a notification delete message was received
	 * 
	 * @param notificationId The notification ID that was deleted
	 */
	public void onNotificationDeleted(String notificationId)
	{
		Log.i(TAG, "Notification deleted, please override onNotificationDeleted if you want to receive these intents");
	}

	/**
	 * Method is called when a notification receive message was received. Method will automatically attempt to fetch the notification from Notificare
	 * and then call generateNotification, with the fetched notification if the fetch succeeds or with the extras only if it fails.
	 * The receipt is also logged as an event.
	 * 
	 * @param alert The main message of the notification, as shown in the system notification
	 * @param notificationId The notification ID used to identify this notification
	 * @param extras Other data stored in the notification intent
	 */
	public void onNotificationReceived(String alert, final String notificationId, final Bundle extras)
	{
		// The notification is posted either way: with the fetched notification on success, or from
		// the extras alone on error.
		Notificare.shared().fetchNotification(notificationId, new NotificareCallback<NotificareNotification>()
		{
			public void onError(NotificareError error)
			{
				Log.e(TAG, "Error fetching notification", error);
				generateNotification(extras);
			}
			
			public void onSuccess(NotificareNotification notification)
			{
				Log.d(TAG, "Notification fetched");
				generateNotification(notification, extras);
			}
		});
		
		// Receipt is logged whatever the fetch outcome.
		Notificare.shared().getEventLogger().logReceiveNotification(notificationId);
	}
	
	/**
	 * Method is called when entering a region
	 * @param geofence The geofence that has been entered, there could be one or more geofences in the update
	 */
	public void onRegionEnter(List<Geofence> geofence)
	{
		Log.i(TAG, "Region enter received, please override onRegionEnter if you want to receive these intents");
	}
	
	/**
	 * Method is called when exiting a region
	 * @param geofence The geofence that has been exited, there could be one or more geofences in the update
	 */
	public void onRegionExit(List<Geofence> geofence)
	{
		Log.i(TAG, "Region exit received, please override onRegionExit if you want to receive these intents");
	}
	
	/**
	 * Method is called when a services error was received
	 * @param errorCode The error code from the intent, 0 if missing
	 */
	public void onServicesError(int errorCode)
	{
		Log.i(TAG, "Services error received, please override onServicesError if you want to receive these intents");
	}

	/**
	 * This method implements the different actions defined by Notificare. Following intents are handled
	 * <ul>
	 * <li>re.notifica.intent.action.Ready
	 * <li>re.notifica.intent.action.NotificationReceived
	 * <li>re.notifica.intent.action.NotificationOpened
	 * <li>re.notifica.intent.action.NotificationDeleted
	 * <li>re.notifica.intent.action.RegistrationFinished
	 * <li>re.notifica.intent.action.UnregistrationFinished
	 * <li>re.notifica.intent.action.CustomAction
	 * <li>re.notifica.intent.action.LocationUpdated
	 * <li>re.notifica.intent.action.GeofenceTransition
	 * <li>re.notifica.intent.action.Error
	 * <li>re.notifica.intent.action.ServicesError
	 * </ul>
	 */
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Dispatch is final; subclasses change behaviour only through the hooks above.
		final String action = intent.getAction();
		
		Log.d(TAG, "onReceive: " + action);
		
		// Intents without an action, and actions not listed below, are ignored.
		if (action != null)
		{
			if (action.equals("re.notifica.intent.action.Ready"))
			{
				onReady();
			}
			else if (action.equals("re.notifica.intent.action.NotificationReceived"))
			{
				String alert = intent.getStringExtra("re.notifica.intent.extra.Alert");
				String notificationId = intent.getStringExtra("re.notifica.intent.extra.NotificationId");
				
				Log.d(TAG, "Notification received: " + alert);
				
				// Only logged; the base onNotificationReceived still fetches by ID.
				if (intent.hasExtra("re.notifica.intent.extra.Notification"))
				{
					//Notification is already filled in
					Log.d(TAG, "Notification was already fetched");
				}

				onNotificationReceived(alert, notificationId, intent.getExtras());
			}
			else if (action.equals("re.notifica.intent.action.NotificationOpened"))
			{	
				String alert = intent.getStringExtra("re.notifica.intent.extra.Alert");
				String notificationId = intent.getStringExtra("re.notifica.intent.extra.NotificationId");
				
				Log.d(TAG, "Notification opened: " + intent.getStringExtra("re.notifica.intent.extra.NotificationId"));
				
				// Only logged; the extras passed on still hold the parcelled notification.
				if (intent.hasExtra("re.notifica.intent.extra.Notification"))
				{
					//Notification is already filled in
					Log.d(TAG, "Notification was already fetched");
				}
				
				onNotificationOpened(alert, notificationId, intent.getExtras());
			}
			else if (action.equals("re.notifica.intent.action.NotificationDeleted"))
			{
				String notificationId = intent.getStringExtra("re.notifica.intent.extra.NotificationId");

				Log.d(TAG, "Notification deleted: " + notificationId);
				onNotificationDeleted(notificationId);
			}
			else if (action.equals("re.notifica.intent.action.RegistrationFinished"))
			{
				String deviceId = intent.getStringExtra("re.notifica.intent.extra.DeviceId");
				// The hook is skipped when no device ID came with the intent.
				if (deviceId != null)
				{
					onRegistrationFinished(deviceId);
				}

			}
			else if (action.equals("re.notifica.intent.action.UnregistrationFinished"))
			{
				onUnregistrationFinished();
			}
			else if (action.equals("re.notifica.intent.action.CustomAction"))
			{				
				onActionReceived(intent.getData());
			}
			else if (action.equals("re.notifica.intent.action.LocationUpdated"))
			{
				Location location = intent.getParcelableExtra(LocationClient.KEY_LOCATION_CHANGED);
				
				// Intents without a location extra are dropped.
				if (location != null)
				{
					onLocationUpdateReceived(location);
				}
			}
			else if (action.equals("re.notifica.intent.action.GeofenceTransition"))
			{
				int transitionType = LocationClient.getGeofenceTransition(intent);
				List<Geofence> geofences = LocationClient.getTriggeringGeofences(intent);
				
				// Transition types other than enter and exit reach no hook.
				if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER)
				{
					onRegionEnter(geofences);
				}
				else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT)
				{
					onRegionExit(geofences);
				}
			}
			else if (action.equals("re.notifica.intent.action.Error"))
			{
				onRegistrationError(intent.getStringExtra("re.notifica.intent.extra.ErrorMessage"));
			}
			else if (action.equals("re.notifica.intent.action.ServicesError"))
			{
				// A missing error code arrives as 0.
				onServicesError(intent.getIntExtra("re.notifica.intent.extra.ErrorCode", 0));
			}
		}
	}
}
