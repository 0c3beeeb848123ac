/*
 * One-shot form of the periodic upload check. EventManager.addEvent schedules it, so a new event
 * is stored and an upload can start without waiting for the 30-second cycle.
 */
package unnamed;

final class UploadTriggerTask implements Runnable {
    private EventManager manager;

    UploadTriggerTask(EventManager eventManager) {
        this.manager = eventManager;
    }

    @Override
    public final void run() {
        Logger.logDebug("checkAndUploadLog");
        if (AnalyticsSdk.isEnabled()) {
            if (!EventDatabase.isDatabaseOpen()) {
                // Retries opening on each run, so events queued before the database could be
                // opened are written once it opens.
                EventDatabase.openDatabase();
            }

            if (!EventDatabase.isDatabaseOpen()) {
                Logger.logError("checkAndUploadLog, database is not open!");
            } else {
                this.manager.flushPendingEvents();
                if (EventDatabase.queryRecordsCount() != 0) {
                    // Skips submitting while an earlier LogSendTask is pending or running, so at
                    // most one upload batch is in flight.
                    if (this.manager.uploadFuture == null || this.manager.uploadFuture.isDone()) {
                        this.manager.uploadFuture = this.manager.executor.submit(new LogSendTask(this.manager));
                    }

                }
            }
        }
    }
}
