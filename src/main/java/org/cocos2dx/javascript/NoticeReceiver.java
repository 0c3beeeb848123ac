/*
 * Shows a notification when an alarm broadcast arrives, using the broadcast's tag extra as the
 * notification id.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoticeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a tag extra gives -1.
        int nTag = intent.getIntExtra("tag", -1);
        final NotificationBuilder notificationBuilder =
                new NotificationBuilder(context, nTag);
        notificationBuilder.setIcon(R.mipmap.ic_small_icon)
                .setLargeIcon(context, R.mipmap.ic_launcher)
                .setColor("#be6b40")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_small_title))
                .showNotification(new Intent(context, AppActivity.class), nTag);
        // Tag 1 reschedules itself 86400 seconds ahead, so it repeats daily; any other tag fires
        // only once.
        if (nTag == 1) {
            Notice.resetNotic(context, 24 * 60 * 60 + "", nTag + "");
        }
    }
}
