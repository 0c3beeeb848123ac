/*
 * Performs one upload attempt on the manager's upload executor. When the database is open, holds
 * rows and the network is reachable, it posts a batch of up to 100 records. It then deletes that
 * batch unless the request failed outright or the server returned a status other than 0 or 101 to
 * 104.
 */
package unnamed;

import android.text.TextUtils;

final class LogSendTask implements Runnable {
    LogSendTask(EventManager manager) {
    }

    @Override
    public final void run() {
        if (!EventDatabase.isDatabaseOpen()) {
        } else if (EventDatabase.queryRecordsCount() == 0) {
        } else if (!ReportClient.isNetworkAvailable(AnalyticsSdk.getInstance().getContext())) {
        } else {
            String log = EventDatabase.queryRecordsByCount(100);
            if (TextUtils.isEmpty(log)) {
                Logger.logDebug("data returned by queryRecordsByCount is empty!");
            } else {
                boolean ret = true;
                // Example: a reply with status 0 or 103 leads to deletion, while a null result or
                // any other nonzero status keeps the rows for a later attempt.
                ReportClient rc = ReportClient.postLog(log);
                if (rc == null) {
                    ret = false;
                } else if (!rc.isSuccess()) {
                    Logger.logDebug("send log failed!");
                    // Records rejected with a known error status are dropped as well
                    ret = !rc.isValidStatus();
                } else {
                    Logger.logDebug("send log succeeded!");
                }

                if (ret) {
                    EventDatabase.deleteRecordsByCount();
                }
            }
        }
    }
}
