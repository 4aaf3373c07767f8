/*
 * Base handler for one notification action, holding the activity, notification and action it was
 * created for. Its setters are private, so these values are fixed at construction and only read
 * afterwards. handleAction here reports an "unimplemented action handler" error to the callback
 * and returns false, so working behaviour must come from a subclass. NotificationActivity creates
 * handlers reflectively through the three-argument constructor.
 */
package re.notifica.ui;

import android.app.Activity;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;

public class NotificationAction {

    private NotificareAction action;
    private Activity activity;
    private NotificareNotification notification;

    /**
     * NotificationActivity looks up this exact (Activity, NotificareNotification,
     * NotificareAction) signature by reflection, so subclasses must keep a public constructor of
     * the same shape.
     */
    public NotificationAction(Activity activity, NotificareNotification notification, NotificareAction action) {
        this.setActivity(activity);
        this.setNotification(notification);
        this.setAction(action);
    }

    private void setAction(NotificareAction action) {
        this.action = action;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void setNotification(NotificareNotification notification) {
        this.notification = notification;
    }

    public NotificareAction getAction() {
        return action;
    }

    public Activity getActivity() {
        return activity;
    }

    public NotificareNotification getNotification() {
        return notification;
    }

    /**
     * The callback's onError runs synchronously, before false is returned, and onSuccess is never
     * called here, so a caller waiting for a pending result gets none.
     */
    public Boolean handleAction(final NotificareCallback<NotificarePendingResult> callback) {
        callback.onError(new NotificareError("unimplemented action handler"));
        return false;
    }

}
