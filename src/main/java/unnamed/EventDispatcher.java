/*
 * Keeps a duplicate-free list of DeepLinkListener callbacks and, from the first registration on, a
 * Timer running CallbackTask every second until release.
 */
package unnamed;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {

    static List<DeepLinkListener> callbacks = new CopyOnWriteArrayList<>();

    private static Timer timer;

    public static void addCallback(DeepLinkListener callback) {
        if (callbacks == null) return;
        if (!callbacks.contains(callback)) callbacks.add(callback);
        if (timer == null) {
            timer = new Timer();
            CallbackTask task = new CallbackTask();
            timer.schedule(task, 1000, 1000);
        }
    }

    public static void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (callbacks != null) {
            callbacks.clear();
            // Once released, callbacks stays null, so later addCallback calls return at once and
            // no timer restarts.
            callbacks = null;
        }
    }
}
