/*
 * Writes SDK messages to the Android log under one fixed tag, each prefixed with an arrow. Info,
 * error and exception messages always print, while debug and verbose messages print only after
 * setLoggingEnabled(true).
 */
package unnamed;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger {
    private static boolean enabled = false;

    public Logger() {
    }

    public static void logInfo(String info) {
        Log.i("CocosAnalytics", "==> " + info);
    }

    /**
     * Prints the full stack trace as a single error entry.
     */
    public static void logException(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        Log.e("CocosAnalytics", "==> " + sw.toString());
    }

    public static void setLoggingEnabled(boolean enable) {
        enabled = enable;
        logInfo("enableLogging: " + enable);
    }

    public static void logError(String error) {
        Log.e("CocosAnalytics", "==> " + error);
    }

    public static void logDebug(String message) {
        if(enabled) {
            Log.d("CocosAnalytics", "==> " + message);
        }

    }

    public static void logVerbose(String verbose) {
        if(enabled) {
            Log.v("CocosAnalytics", "==> " + verbose);
        }

    }
}
