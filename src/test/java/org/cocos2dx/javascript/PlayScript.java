package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.android.vending.billing.IInAppBillingService;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric creates the application from the manifest and launches AppActivity, then
 * this plays a script of the game's calls, one a line, as Bridge.method(arguments) with JSON
 * arguments, or "wait millis". It prints each call, its result and the app's log lines, among
 * them what the script receives through evalString, and what changes on the device. The script
 * is -Dscript, by default scripts/example.txt; -Dreferrer gives the install referrer that the
 * store answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScript {
    private int printed;
    private int notified;
    private String jobs = "[]";

    @Test
    public void play() throws Exception {
        ActivityController<AppActivity> activity = Host.launch(new IInAppBillingService.Stub(), System.getProperty("referrer"));
        printLogs();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "scripts/example.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("wait ")) {
                Host.waitFor(Long.parseLong(line.substring(5).trim()));
            } else {
                Object result = call(line);
                if (result != null) {
                    System.out.println("= " + result);
                }
                Host.settle(500);
            }
            printLogs();
        }
        System.out.println("> (the app closes)");
        activity.pause().stop().destroy();
        Host.settle(300);
        printLogs();
    }

    /** Calls a static method of a bridge the way jsb reflection does. */
    private static Object call(String line) throws Exception {
        int open = line.indexOf('(');
        String target = line.substring(0, open).trim();
        Class<?> bridge = Class.forName("org.cocos2dx.javascript." + target.substring(0, target.lastIndexOf('.')));
        String name = target.substring(target.lastIndexOf('.') + 1);
        JSONArray args = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]");
        for (Method method : bridge.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == args.length()) {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String text = String.valueOf(args.get(i));
                    values[i] = types[i] == int.class ? Integer.valueOf(text)
                            : types[i] == float.class ? Float.valueOf(text)
                            : types[i] == boolean.class ? Boolean.valueOf(text) : text;
                }
                return method.invoke(null, values);
            }
        }
        throw new IllegalArgumentException("no bridge method for: " + line);
    }

    /** Prints the new log lines, then what changed on the device: notifications and scheduled jobs. */
    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            System.out.println("  " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
        Context context = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notified < shown.size(); notified++) {
            Notification notification = shown.get(notified);
            System.out.println("  [device] notification: " + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText());
        }
        List<String> pending = new ArrayList<>();
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            pending.add("job " + job.getId() + " in " + job.getMinLatencyMillis() / 1000 + " s");
        }
        if (!pending.toString().equals(jobs)) {
            jobs = pending.toString();
            System.out.println("  [device] scheduled: " + jobs);
        }
    }
}
