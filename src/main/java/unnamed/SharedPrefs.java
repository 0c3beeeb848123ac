/*
 * Reads and writes long and string values in the app-private "cocos_analytics" preferences file,
 * which the constructor opens once and every call then shares.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The event pipeline's own preferences; each put is applied at once.
 */
final class SharedPrefs {
    private final SharedPreferences preferences;

    SharedPrefs(Context context) {
        preferences = context.getSharedPreferences("cocos_analytics", Context.MODE_PRIVATE);
    }

    long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    void putString(String key, String value) {
        // apply() changes the in-memory copy at once and writes to disk in the background, so a
        // failed write is never reported to the caller.
        preferences.edit().putString(key, value).apply();
    }

    void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
