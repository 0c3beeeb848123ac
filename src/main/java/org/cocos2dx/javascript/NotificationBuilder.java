/*
 * Wraps a Notification.Builder to post one auto-cancelling notification under an integer id. The
 * constructor sets up the channel on API 26 and up; the setters can be chained, and
 * showNotification must come last because it attaches the tap intent and posts. Posting again with
 * the same tag replaces the earlier notification.
 */
package org.cocos2dx.javascript;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

/**
 * Builds one notification and posts it with the tag as its id; tapping it opens the given intent.
 */
public class NotificationBuilder {
    private static final String CHANNEL_ID = "notice";
    private final Context context;
    private final int tag;
    private final NotificationManager manager;
    private final Notification.Builder builder;

    public NotificationBuilder(Context context, int tag) {
        this.context = context;
        this.tag = tag;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed, so building many
            // notifications reuses the single "notice" channel, named after the app, at default
            // importance.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The notification is dismissed when the user taps it.
        builder.setAutoCancel(true);
    }

    public NotificationBuilder setIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public NotificationBuilder setLargeIcon(Context context, int icon) {
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        return this;
    }

    public NotificationBuilder setColor(String color) {
        // Color.parseColor accepts strings such as "#FF8800" and throws IllegalArgumentException
        // for a string it cannot parse.
        builder.setColor(Color.parseColor(color));
        return this;
    }

    public NotificationBuilder setContentTitle(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationBuilder setContentText(String text) {
        builder.setContentText(text);
        return this;
    }

    public void showNotification(Intent intent, int requestCode) {
        // FLAG_UPDATE_CURRENT puts the new intent's extras into an existing PendingIntent with the
        // same request code; FLAG_IMMUTABLE satisfies the mutability flag that Android 12 and up
        // require.
        builder.setContentIntent(PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The tag is the notification id, so one tag shows at most one notice at a time.
        manager.notify(tag, builder.build());
    }
}
