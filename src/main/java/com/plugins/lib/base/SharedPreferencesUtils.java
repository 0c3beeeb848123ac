/*
 * Wraps one private SharedPreferences file, named at construction, with typed getters and
 * chainable putters. Every put goes to the single Editor made in the constructor, so the changes
 * stay pending and get does not see them until apply is called.
 */
package com.plugins.lib.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file with one editor: put collects the changes, apply writes them.
 */
public class SharedPreferencesUtils {
    private final SharedPreferences preferences;
    /**
     * Shared by all puts; apply commits whatever has collected since the last apply, and the
     * editor can then be filled again.
     */
    private final SharedPreferences.Editor editor;

    public SharedPreferencesUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * The overload is picked by the default's type: get("n", 0) calls getInt and get("n", 0L)
     * calls getLong. Reading a key that was stored with another type throws ClassCastException.
     */
    public boolean get(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public long get(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public int get(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public SharedPreferencesUtils put(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, long value) {
        editor.putLong(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    /**
     * Writes to memory at once and to disk in the background.
     */
    public void apply() {
        editor.apply();
    }
}
