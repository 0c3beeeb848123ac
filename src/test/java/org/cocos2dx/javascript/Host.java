package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, for the tests and the script player: the store app on the device (its billing
 * and install referrer services), the start of AppActivity, time for the main looper and the
 * background threads, and the scheduled jobs.
 */
public final class Host {
    private static final String STORE = "com.android.vending";

    public static ActivityController<AppActivity> launch(IInAppBillingService.Stub store) {
        return launch(store, null);
    }

    /**
     * Installs the store with this billing service and, unless null, an install referrer service
     * that answers this referrer; grants the install-time permissions; then starts AppActivity up
     * to resumed.
     */
    public static ActivityController<AppActivity> launch(IInAppBillingService.Stub store, final String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // No Google Play services on this device: its advertising id service can't be bound.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(STORE),
                new ComponentName(STORE, "com.android.vending.billing.InAppBillingService"), store);
        if (referrer != null) {
            PackageInfo storeApp = new PackageInfo();
            storeApp.packageName = STORE;
            storeApp.versionCode = 80837300;
            storeApp.applicationInfo = new ApplicationInfo();
            storeApp.applicationInfo.packageName = STORE;
            shadowOf(app.getPackageManager()).installPackage(storeApp);
            ComponentName service = new ComponentName(STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
            Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
            shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, new IGetInstallReferrerService.Stub() {
                @Override
                public Bundle c(Bundle request) {
                    Bundle details = new Bundle();
                    details.putString("install_referrer", referrer);
                    return details;
                }
            });
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        settle(300);
        return controller;
    }

    /** Runs the main looper while background threads work, for about this long in real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets this much time pass, on the clock of the main looper and in real time for timers; then
     * runs the scheduled jobs whose delay has passed, as the system does.
     */
    public static void waitFor(long millis) {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> due = new ArrayList<>();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getMinLatencyMillis() <= millis) {
                due.add(job);
            }
        }
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        for (JobInfo job : due) {
            scheduler.cancel(job.getId());
            try {
                Class<? extends JobService> service = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
                Robolectric.setupService(service).onStartJob(jobParameters(job.getId()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** JobParameters as the system hands them to a job: its full constructor is hidden, the id is its first int. */
    private static JobParameters jobParameters(int jobId) throws Exception {
        Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> other : JobParameters.class.getDeclaredConstructors()) {
            if (other.getParameterCount() > constructor.getParameterCount()) {
                constructor = other;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            }
        }
        return (JobParameters) constructor.newInstance(args);
    }

    /** Settles until the condition holds, for 10 s at most; tells whether it held. */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            settle(20);
        }
        return condition.getAsBoolean();
    }

    /** The messages logged under this tag so far. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The calls that the game's script has received through evalString, after "SDKManager.". */
    public static List<String> evals() {
        List<String> calls = new ArrayList<>();
        for (String script : logs("evalString")) {
            calls.add(script.substring(script.indexOf("SDKManager.") + "SDKManager.".length()));
        }
        return calls;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
