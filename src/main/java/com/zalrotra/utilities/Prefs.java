/*
 * Thin wrapper over one private SharedPreferences file named by the caller. Each getter passes the
 * caller's default straight through.
 */
package com.zalrotra.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one named SharedPreferences file; every put is applied at once.
 */
public final class Prefs {
    private final SharedPreferences prefs;

    public Prefs(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * Unlike the other getters it takes no default: a missing key reads as 0.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees the value, but a disk failure is not reported.
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
