/* Stand-in for React Native's WritableMap: a ReadableMap that native code fills. */
package com.facebook.react.bridge;

public class WritableMap extends ReadableMap {
    public void putString(String key, String value) {
        entries.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        entries.put(key, value);
    }

    public void putMap(String key, ReadableMap value) {
        entries.put(key, value);
    }
}
