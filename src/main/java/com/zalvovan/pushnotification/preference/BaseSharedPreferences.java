/*
 * Typed get and set helpers over a SharedPreferences that the subclass supplies through
 * getPreferences. Each getter falls back to the given default, or to an empty string, 0, 0L or
 * false, both when the key is absent and when getPreferences returns null. Each setter silently
 * does nothing in the null case, so callers can run before the store is bound.
 */
package com.zalvovan.pushnotification.preference;

import android.content.SharedPreferences;

import java.util.Set;

abstract class BaseSharedPreferences {

    abstract SharedPreferences getPreferences();

    String getString(String key) {
        return getPreferences() != null ? getPreferences().getString(key, "") : "";
    }

    String getString(String key, String defValue) {
        return getPreferences() != null ? getPreferences().getString(key, defValue) : defValue;
    }

    void setString(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after it sees the new value.
        if (getPreferences() != null) getPreferences().edit().putString(key, value).apply();
    }

    Long getLong(String key) {
        return getPreferences() != null ? getPreferences().getLong(key, 0L) : 0L;
    }

    Long getLong(String key, Long defValue) {
        return getPreferences() != null ? getPreferences().getLong(key, defValue) : defValue;
    }

    void setLong(String key, Long value) {
        if (getPreferences() != null) getPreferences().edit().putLong(key, value).apply();
    }

    int getInt(String key) {
        return getPreferences() != null ? getPreferences().getInt(key, 0) : 0;
    }

    int getInt(String key, int defValue) {
        return getPreferences() != null ? getPreferences().getInt(key, defValue) : defValue;
    }

    void setInt(String key, int value) {
        if (getPreferences() != null) getPreferences().edit().putInt(key, value).apply();
    }

    boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    boolean getBoolean(String key, boolean defValue) {
        return getPreferences() != null ? getPreferences().getBoolean(key, defValue) : defValue;
    }

    void setBoolean(String key, boolean value) {
        if (getPreferences() != null) getPreferences().edit().putBoolean(key, value).apply();
    }

    Set<String> getStringSet(String key, Set<String> defaultValue) {
        return getPreferences() != null ? getPreferences().getStringSet(key, defaultValue) : defaultValue;
    }

    void setStringSet(String key, Set<String> value) {
        // A set read back from SharedPreferences should not be changed in place; pass a new set
        // here to update the stored one.
        if (getPreferences() != null) getPreferences().edit().putStringSet(key, value).apply();
    }

    void clearAllSharedPrefData() {
        if (getPreferences() != null) getPreferences().edit().clear().apply();
    }
}
