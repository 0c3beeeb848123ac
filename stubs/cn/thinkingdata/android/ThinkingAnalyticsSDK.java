// Stand-in for the ThinkingData analytics SDK (not served): one instance per app id, its distinct
// id kept in the app's preferences, login setting the account id, super properties merged into
// each event. Nothing is sent: every track and user_* call is printed as one JSON line under the
// tag ThinkingAnalyticsSDK, the user_* lines with the user's properties as the server would keep
// them (user_set overwrites, user_setOnce keeps the first value, user_add adds).
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final TDConfig config;
    private final SharedPreferences prefs;
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProperties = new JSONObject();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        this.prefs = config.context.getSharedPreferences("thinkingdata_" + config.appId, Context.MODE_PRIVATE);
        // Nothing in this stub acts on the server address or the mode, which the real SDK uses to
        // choose where and how events are sent; here both only appear in this log line.
        Log.i(TAG, "instance " + config.appId + " server=" + config.serverUrl + " mode=" + config.mode);
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = instances.get(config.appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, instance);
        }
        return instance;
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String url) {
        return sharedInstance(TDConfig.getInstance(context, appId, url));
    }

    /** Only an instance made before with a server address; null otherwise. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        return instances.get(appId);
    }

    /**
     * The argument changes nothing: the real SDK's enableTrackLog turns its own log output on or
     * off, while this stub prints every event whatever was passed.
     */
    public static void enableTrackLog(boolean enable) {
        Log.i(TAG, "enableTrackLog " + enable);
    }

    public synchronized String getDistinctId() {
        if (!prefs.contains("distinct_id")) {
            prefs.edit().putString("distinct_id", UUID.randomUUID().toString()).apply();
        }
        return prefs.getString("distinct_id", "");
    }

    public void login(String accountId) {
        prefs.edit().putString("account_id", accountId).apply();
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void unsetSuperProperty(String key) {
        superProperties.remove(key);
    }

    public synchronized void clearSuperProperties() {
        Iterator<String> keys = superProperties.keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        merge(merged, superProperties);
        merge(merged, properties);
        print("track", eventName, merged, null);
    }

    public synchronized void user_set(JSONObject properties) {
        merge(userProperties, properties);
        print("user_set", null, properties, userProperties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!userProperties.has(key)) {
                put(userProperties, key, properties.opt(key));
            }
        }
        print("user_setOnce", null, properties, userProperties);
    }

    public synchronized void user_add(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(userProperties, key, userProperties.optDouble(key, 0) + properties.optDouble(key, 0));
        }
        print("user_add", null, properties, userProperties);
    }

    private void print(String type, String eventName, JSONObject properties, JSONObject user) {
        JSONObject line = new JSONObject();
        put(line, "#type", type);
        put(line, "#event_name", eventName);
        put(line, "#app_id", config.appId);
        put(line, "#distinct_id", getDistinctId());
        put(line, "#account_id", prefs.getString("account_id", null));
        put(line, "#time", System.currentTimeMillis());
        put(line, "properties", properties == null ? new JSONObject() : properties);
        put(line, "user", user);
        Log.i(TAG, line.toString());
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(into, key, from.opt(key));
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignore) {
        }
    }
}
