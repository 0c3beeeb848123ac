package unnamed;

import android.content.Context;

/**
 * Runs the event pipeline for the app: AppActivity starts it with the application context and
 * hands on its lifecycle. It is enabled from start to onDestroy; the heartbeat runs while the
 * activity is resumed. One EventManager runs from start to onDestroy, which stops it, so its
 * uploads never overlap; a start after that makes a new one.
 */
public final class AnalyticsSdk {
    private static final AnalyticsSdk instance = new AnalyticsSdk();

    private Context context;
    private boolean enabled;
    EventManager manager;
    String sessionId = "";

    public static AnalyticsSdk getInstance() {
        return instance;
    }

    public static boolean isEnabled() {
        return instance.enabled;
    }

    public Context getContext() {
        return context;
    }

    public void start(Context context) {
        this.context = context.getApplicationContext();
        sessionId = ReportClient.newSessionId(this.context);
        if (manager == null) {
            manager = new EventManager();
        }
        enabled = true;
        manager.addEvent(new InitEvent(this.context));
    }

    public void onResume() {
        if (ReportClient.isSessionTimedOut(context)) {
            sessionId = ReportClient.newSessionId(context);
        }
        manager.startHeartbeat();
    }

    public void onPause() {
        manager.stopHeartbeat();
        ReportClient.saveSessionTime(context);
    }

    public void onDestroy() {
        manager.destroy();
        manager = null;
        enabled = false;
    }
}
