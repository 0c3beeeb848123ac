package unnamed;

import android.content.Context;

/**
 * Sent every 60 s while the app is in the foreground.
 */
public final class HeartbeatEvent extends AnalyticsEvent {
    public HeartbeatEvent(Context context) {
        super(context);
    }

    @Override
    public String getType() {
        return "heartbeat";
    }
}
