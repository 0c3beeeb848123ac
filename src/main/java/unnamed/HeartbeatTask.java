/*
 * Runs every 60 seconds on the manager's scheduler. While heartbeats are enabled and the SDK has a
 * context, it queues a HeartbeatEvent, which also triggers an upload check.
 */
package unnamed;

import android.content.Context;

final class HeartbeatTask implements Runnable {
    private EventManager manager;

    HeartbeatTask(EventManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (this.manager.heartbeatEnabled) {
            Logger.logDebug("send heartbeat event");
            Context context = AnalyticsSdk.getInstance().getContext();
            if (context != null) {
                this.manager.addEvent(new HeartbeatEvent(context));
            }
        }
    }
}
