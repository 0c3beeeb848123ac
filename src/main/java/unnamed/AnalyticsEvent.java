/*
 * Base class for the pipeline's events: subclasses supply only getType, and toJson builds the
 * fields they all share. The context is held weakly so that a queued event does not keep it alive;
 * once it has been collected, getBaseJson passes null for the device id lookup.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the pipeline; toJson is what EventManager stores and uploads.
 */
public abstract class AnalyticsEvent {
    final WeakReference<Context> contextRef;

    public AnalyticsEvent(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public abstract String getType();

    public JSONObject toJson() {
        return getBaseJson();
    }

    /**
     * The fields that every event carries.
     */
    protected JSONObject getBaseJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", getType());
            // Seconds, not milliseconds: 12345 ms becomes 12.
            json.put("time", System.currentTimeMillis() / 1000L);
            json.put("deviceId", DeviceInfo.getDeviceId(contextRef.get()));
            // The session id is read when the JSON is built, not when the event was created, so an
            // event serialised after a session change carries the new id.
            json.put("sessionId", AnalyticsSdk.getInstance().sessionId);
            json.put("channel", AppInfo.getChannel());
            json.put("userID", AppInfo.getUserID());
        } catch (JSONException e) {
            // Fields put before the failure stay in the returned object.
            Logger.logException(e);
        }
        return json;
    }
}
