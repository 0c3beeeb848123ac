/*
 * Schedules and cancels delayed local notifications, each identified by an integer tag. setNotice
 * and closeNotic use the Context stored by init, so init must run first, while resetNotic takes
 * its own Context. On Android O and later the tag becomes a JobScheduler job id for AlarmService;
 * on earlier versions it keys an AlarmManager alarm whose broadcast reaches NoticeReceiver.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Notice {
    public static Context ctxt;

    public static void init(Context context) {
        ctxt = context;
    }

    /**
     * Clearing first means a repeated call with the same tag replaces the pending notice rather
     * than adding a second one.
     */
    public static void setNotice(String strDelayGap, String strTag) {
        int nTag = Integer.parseInt(strTag);
        clear(ctxt, nTag);
        openNotice(ctxt, strDelayGap, strTag);
    }

    public static void resetNotic(Context context, String strDelayGap, String strTag) {
        openNotice(context, strDelayGap, strTag);
    }

    public static void closeNotic(String strTag) {
        int nTag = Integer.parseInt(strTag);
        clear(ctxt, nTag);
    }

    public static void openNotice(Context context, String strDelayGap, String strTag) {
        if (context == null) return;
        // The delay arrives in seconds, so "3600" becomes 3,600,000 ms. Non-numeric text throws
        // NumberFormatException.
        final int NOTICE_DELAY = Integer.parseInt(strDelayGap) * 1000;
        int nTag = Integer.parseInt(strTag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null)
                return;
            jobScheduler.cancel(nTag);
            JobInfo.Builder builder = new JobInfo.Builder(nTag, new ComponentName(context.getPackageName(), AlarmService.class.getName()));
            // Setting the deadline equal to the minimum latency makes the job run once the delay
            // has passed, and no later than that.
            builder.setMinimumLatency(NOTICE_DELAY);
            builder.setOverrideDeadline(NOTICE_DELAY);
            jobScheduler.schedule(builder.build());
        } else {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (null == alarmMgr)
                return;

            Intent intent = new Intent(context, NoticeReceiver.class);
            intent.putExtra("tag", nTag);
            // The tag doubles as the request code, so a later PendingIntent for the same tag
            // matches this one and clear can cancel it. FLAG_UPDATE_CURRENT refreshes the tag
            // extra.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nTag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NOTICE_DELAY, pendingIntent);
        }
    }

    private static void clear(Context context, int nTag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(nTag);
            }
        } else {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (null == alarmMgr)
                return;
            Intent intent = new Intent(context, NoticeReceiver.class);
            intent.putExtra("tag", nTag);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nTag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (null != pendingIntent) {
                alarmMgr.cancel(pendingIntent);
            }
        }
    }

    public static final long NOTICE_DELAY = 24 * 60 * 60 * 1000;
}
