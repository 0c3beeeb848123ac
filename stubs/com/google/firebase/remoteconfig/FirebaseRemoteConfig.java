// Stand-in for Firebase Remote Config (not served). Its server is played by the JVM's system
// properties named remote_config.<key>: fetch reads them, activate makes them the values that
// getBoolean answers from, as the real one does with the values of the Firebase console.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String PREFIX = "remote_config.";
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    /** The default FirebaseApp's, as in the real one: without that app this throws IllegalStateException. */
    public static FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        return instance;
    }

    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        fetched = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PREFIX)) {
                fetched.put(name.substring(PREFIX.length()), System.getProperty(name));
            }
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> activate() {
        boolean changed = !active.equals(fetched);
        active = fetched;
        return Tasks.forResult(changed);
    }

    /** Like Firebase: "true", "1", "yes", "y" and "on" read true; anything else or no value, false. */
    public synchronized boolean getBoolean(String key) {
        String value = active.get(key);
        return value != null && value.toLowerCase().matches("true|1|yes|y|on");
    }
}
