/*
 * Stand-in for React Native's ReadableMap. react-android's maps are backed by its Android-only
 * native library, so this one keeps its entries in a HashMap.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public class ReadableMap {
    protected final HashMap<String, Object> entries = new HashMap<>();

    public String getString(String name) {
        return (String) entries.get(name);
    }

    /** A copy whose nested maps are HashMaps too. */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> copy = new HashMap<>();
        entries.forEach((key, value) ->
            copy.put(key, value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value));
        return copy;
    }
}
