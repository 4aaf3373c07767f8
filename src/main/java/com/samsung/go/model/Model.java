/*
 * Container for the data the screens show; it holds only the notification inbox, built from the
 * given context.
 */
package com.samsung.go.model;

import android.content.Context;

import com.samsung.go.model.notification.Notifications;

/** The app's data as the screens show it. */
public class Model {
    public final Notifications notifications;

    public Model(Context context) {
        notifications = new Notifications(context);
    }
}
