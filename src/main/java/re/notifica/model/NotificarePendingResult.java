/*
 * Holds a notification and an action in final fields set once by the constructor; nothing checks
 * that the action belongs to the notification.
 */
package re.notifica.model;

/**
 * A reply under way: the notification and the action it answers.
 */
public class NotificarePendingResult {
    private final NotificareNotification notification;
    private final NotificareAction action;

    public NotificarePendingResult(NotificareNotification notification, NotificareAction action) {
        this.notification = notification;
        this.action = action;
    }

    public NotificareNotification getNotification() {
        return notification;
    }

    public NotificareAction getAction() {
        return action;
    }
}
