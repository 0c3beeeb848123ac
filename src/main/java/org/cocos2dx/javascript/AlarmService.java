package org.cocos2dx.javascript;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * The job that Notice schedules on API 26 and up: it shows the notice of the job's tag as the
 * alarm path does, through NoticeReceiver.
 */
public class AlarmService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        new NoticeReceiver().onReceive(this, new Intent(this, NoticeReceiver.class).putExtra("tag", params.getJobId()));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
