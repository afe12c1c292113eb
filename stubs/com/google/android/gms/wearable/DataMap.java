/*
 * Stand-in for Google Play services (see README, stubs/): the key/value content of a data item.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores only booleans, strings and doubles, unlike the library's DataMap, which also takes ints,
 * longs, assets and other types.
 */
public class DataMap {
    private final Map<String, Object> mValues = new HashMap<>();

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    public boolean getBoolean(String key) {
        Object value = mValues.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public double getDouble(String key) {
        Object value = mValues.get(key);
        return value instanceof Double ? (Double) value : 0.0;
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }
}
