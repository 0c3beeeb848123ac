/*
 * Tests how Notice turns the game's requests into scheduled jobs and notifications: each tag maps
 * to one job id, and a delay given in seconds as a string becomes the job's minimum latency in
 * milliseconds. Host.waitFor then runs the due jobs, so the notification they post can be checked.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void init() {
        Notice.init(context);
    }

    @Test
    public void aNoticeIsScheduledReplacedAndClosedByTag() {
        Notice.setNotice("60", "1");
        // A second request for tag 1 replaces its job rather than adding one, so two jobs remain
        // and job 1 holds the latest delay: 120 s = 120,000 ms.
        Notice.setNotice("120", "1");
        Notice.setNotice("30", "2");
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(2, pending.size());
        JobInfo job = jobs.getPendingJob(1);
        assertEquals(120_000, job.getMinLatencyMillis());
        assertEquals(AlarmService.class.getName(), job.getService().getClassName());
        // Closing tag 1 cancels only its own job; tag 2 keeps its 30,000 ms latency.
        Notice.closeNotic("1");
        assertNull(jobs.getPendingJob(1));
        assertEquals(30_000, jobs.getPendingJob(2).getMinLatencyMillis());
    }

    @Test
    public void theJobShowsTheNoticeAndTagOneComesBackDaily() {
        Notice.setNotice("1", "1");
        // The 1 s delay is 1000 ms, not more than the wait, so waitFor starts AlarmService for job
        // 1.
        Host.waitFor(1000);
        Notification notice = shadowOf(notifications).getNotification(1);
        assertEquals(context.getString(R.string.app_name), shadowOf(notice).getContentTitle());
        assertEquals(context.getString(R.string.notification_small_title), shadowOf(notice).getContentText());
        assertEquals(AppActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        // Tag 1 is scheduled again a day later: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        assertEquals(86_400_000, jobs.getPendingJob(1).getMinLatencyMillis());

        // The receiver shows tag 2's notice directly and, unlike tag 1, leaves no job for it.
        new NoticeReceiver().onReceive(context, new Intent(context, NoticeReceiver.class).putExtra("tag", 2));
        assertTrue(shadowOf(notifications).getNotification(2) != null);
        assertNull(jobs.getPendingJob(2));
    }
}
