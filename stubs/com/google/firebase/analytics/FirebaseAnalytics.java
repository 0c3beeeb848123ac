// Stand-in for Firebase Analytics (not served): nothing is sent; each event is printed as one JSON
// line with its parameters, their number types kept, under the tag FirebaseAnalytics.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        JSONObject line = new JSONObject();
        JSONObject values = new JSONObject();
        try {
            if (params != null) {
                for (String key : params.keySet()) {
                    values.put(key, params.get(key));
                }
            }
            line.put("event", name);
            line.put("params", values);
        } catch (JSONException ignore) {
        }
        Log.i("FirebaseAnalytics", line.toString());
    }
}
