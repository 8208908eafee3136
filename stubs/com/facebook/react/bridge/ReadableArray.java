/* Stand-in for React Native's ReadableArray, kept in an ArrayList (see ReadableMap). */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableArray {
    protected final ArrayList<Object> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    public ReadableMap getMap(int index) {
        return (ReadableMap) items.get(index);
    }

    /** A copy whose maps are HashMaps. */
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> copy = new ArrayList<>();
        for (Object item : items) {
            copy.add(item instanceof ReadableMap ? ((ReadableMap) item).toHashMap() : item);
        }
        return copy;
    }
}
