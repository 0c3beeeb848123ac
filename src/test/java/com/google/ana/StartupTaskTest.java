/*
 * Runs StartupTask after ThinkingTracker.onDestroy() and expects it to still store, in "app_data",
 * an appStartTime no earlier than a clock reading taken before the run.
 */
package com.google.ana;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTaskTest {

    @Test
    public void startupWorkFinishesWhenTheActivityWasDestroyedMeanwhile() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Taken before the run, so any time the run stores must be at least this.
        long before = System.currentTimeMillis();
        ThinkingTracker.onDestroy();
        new StartupTask(activity).run();
        assertTrue(activity.getSharedPreferences("app_data", 0).getLong("appStartTime", 0) >= before);
    }
}
