/*
 * Builds a platform notification from a prepared Notification plus separately supplied content
 * values, through one Notification.Builder held for the object's lifetime. The constructor copies
 * n's timing, icon, sound, vibration, lights, defaults and delete intent, and turns its flag bits
 * back into builder booleans. Callers may then add actions and an expanded style. build() yields
 * the result, so it must be called last.
 */
package re.notifica.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

class NotificationCompatJellybean{
    /**
     * Created once in the constructor; every other method adds to this same builder.
     */
    private Notification.Builder builder;

    public NotificationCompatJellybean(Context context, Notification n, CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate, boolean useChronometer, int priority, CharSequence subText) {
        builder = new Notification.Builder(context)
                .setWhen(n.when)
                .setSmallIcon(n.icon, n.iconLevel)
                .setContent(n.contentView)
                .setTicker(n.tickerText, tickerView)
                .setSound(n.sound, n.audioStreamType)
                .setVibrate(n.vibrate)
                .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(n.defaults)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSubText(subText)
                .setContentInfo(contentInfo)
                .setContentIntent(contentIntent)
                .setDeleteIntent(n.deleteIntent)
                .setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon(largeIcon)
                .setNumber(number)
                .setUsesChronometer(useChronometer)
                .setPriority(priority)
                .setProgress(progressMax, progress, progressIndeterminate);        
    }

    public void addAction(int icon, CharSequence title, PendingIntent intent){
        builder.addAction(icon, title, intent);
    }

    public void addBigPictureStyle(CharSequence bigContentTitle, boolean useSummary, CharSequence summaryText, Bitmap bigPicture, Bitmap bigLargeIcon, boolean bigLargeIconSet){
        // The style is constructed on the shared builder; the boolean arguments only decide which
        // optional parts are applied to it.
        Notification.BigPictureStyle style = new Notification.BigPictureStyle(builder)
                .setBigContentTitle(bigContentTitle)
                .bigPicture(bigPicture);
        // bigLargeIcon is applied only when bigLargeIconSet is true, and is ignored otherwise,
        // even if it is non-null.
        if (bigLargeIconSet) style.bigLargeIcon(bigLargeIcon);
        if (useSummary) style.setSummaryText(summaryText);
    }

    public void addBigTextStyle(CharSequence bigContentTitle, boolean useSummary, CharSequence summaryText, CharSequence bigText){
        Notification.BigTextStyle style = new Notification.BigTextStyle(builder)
                .setBigContentTitle(bigContentTitle)
                .bigText(bigText);
        if (useSummary) style.setSummaryText(summaryText);
    }

    public void addInboxStyle(CharSequence bigContentTitle, boolean useSummary, CharSequence summaryText, ArrayList<CharSequence> texts){
        Notification.InboxStyle style = new Notification.InboxStyle(builder)
                .setBigContentTitle(bigContentTitle);
        if (useSummary) style.setSummaryText(summaryText);
        // Lines are added in list order, so an empty list adds none; texts itself must not be
        // null.
        for (CharSequence text : texts) style.addLine(text);
    }

    public Notification build(){
        return builder.build();
    }
}
