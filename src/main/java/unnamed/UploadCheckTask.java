/*
 * Periodic upload check that the manager's scheduler runs every 30 seconds. When the SDK is
 * enabled, it opens the database if needed, flushes queued events into it, and submits a
 * LogSendTask when rows exist and the previous upload has finished.
 */
package unnamed;

final class UploadCheckTask implements Runnable {
    private EventManager manager;

    UploadCheckTask(EventManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        Logger.logDebug("checkAndUploadLog");
        if (AnalyticsSdk.isEnabled()) {
            if (!EventDatabase.isDatabaseOpen()) {
                EventDatabase.openDatabase();
            }

            if (!EventDatabase.isDatabaseOpen()) {
                Logger.logError("checkAndUploadLog, database is not open!");
            } else {
                this.manager.flushPendingEvents();
                if (EventDatabase.queryRecordsCount() != 0 && (this.manager.uploadFuture == null || this.manager.uploadFuture.isDone())) {
                    this.manager.uploadFuture = this.manager.executor.submit(new LogSendTask(this.manager));
                }
            }
        }
    }
}
