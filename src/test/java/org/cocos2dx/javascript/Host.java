package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, for the tests and the script player: the store app on the device, the start of
 * AppActivity, and time for the main looper and the background threads.
 */
public final class Host {

    /**
     * Installs the store with this billing service, grants the install-time permissions, then starts
     * AppActivity up to resumed.
     */
    public static ActivityController<AppActivity> launch(IInAppBillingService.Stub store) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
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

    /** Lets this much time pass, on the clock of the main looper and in real time for timers. */
    public static void waitFor(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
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
