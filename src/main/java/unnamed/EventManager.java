/*
 * Buffers analytics events in memory and moves them into EventDatabase, scheduling upload attempts
 * on background threads. addEvent queues an event's JSON under LOCK and has the single scheduler
 * thread run UploadTriggerTask, which flushes the queue to the database and submits a LogSendTask
 * to the single upload executor when none is pending. The scheduler also runs a periodic upload
 * check and a heartbeat. uploadFuture and heartbeatEnabled are shared with those tasks.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class EventManager {
    /**
     * Static, so it guards pendingEvents across all instances; addEvent and flushPendingEvents
     * both hold it while touching the array.
     */
    private static final Object LOCK = new Object();
    private ScheduledExecutorService scheduler = null;
    ExecutorService executor = null;
    /**
     * The last submitted LogSendTask. Only the tasks running on the scheduler thread read and
     * write it, so their check-then-submit steps do not interleave.
     */
    Future uploadFuture = null;
    private JSONArray pendingEvents = new JSONArray();
    /**
     * Volatile because callers' threads write it while the scheduler thread reads it in
     * HeartbeatTask.
     */
    volatile boolean heartbeatEnabled = false;

    public EventManager() {
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first upload check runs 30 seconds after construction and then 30 seconds after each
        // run ends; the heartbeat follows the same pattern at 60 seconds.
        this.scheduler.scheduleWithFixedDelay(new UploadCheckTask(this), 30L, 30L, TimeUnit.SECONDS);
        this.scheduler.scheduleWithFixedDelay(new HeartbeatTask(this), 60L, 60L, TimeUnit.SECONDS);
        this.executor = Executors.newSingleThreadExecutor();
    }

    private synchronized void saveRecord(String type, String events) {
        if (!EventDatabase.isDatabaseOpen()) {
            Logger.logError("addRecordToDataBase, database init failed!");
        } else {
            EventDatabase.insertRecord(type, encodeUtf8(events));
        }
    }

    private static byte[] encodeUtf8(String str) {
        if (str != null) {
            try {
                return str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e2) {
                return null;
            }
        } else {
            return null;
        }
    }

    final void flushPendingEvents() {
        if (this.pendingEvents != null) {
            synchronized(LOCK) {
                int i = 0;

                for(int m = this.pendingEvents.length(); i < m; ++i) {
                    try {
                        // Each queued event is stored with the type userEvent, whatever its own
                        // getType returns.
                        this.saveRecord("userEvent", this.pendingEvents.get(i).toString());
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }

                // The array is replaced even when some entries failed to save, so those events are
                // not retried.
                this.pendingEvents = new JSONArray();
            }

        }
    }

    public final void destroy() {
        Logger.logDebug("destroy...");
        // Persists queued events so they survive until a later upload, then stops both threads.
        this.flushPendingEvents();
        this.scheduler.shutdown();
        this.executor.shutdown();
    }

    public final void addEvent(AnalyticsEvent event) {
        if (this.pendingEvents != null) {
            synchronized(LOCK) {
                this.pendingEvents.put(event.toJson());
                this.scheduler.execute(new UploadTriggerTask(this));
            }
        }

    }

    public final void stopHeartbeat() {
        this.heartbeatEnabled = false;
    }

    public final void startHeartbeat() {
        this.heartbeatEnabled = true;
    }
}
