/*
 * Stand-in for React Native's Arguments. The real createMap builds a WritableNativeMap, whose class
 * loads react-android's Android-only native library; these build the plain maps beside it.
 */
package com.facebook.react.bridge;

public final class Arguments {
    private Arguments() {}

    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static WritableArray createArray() {
        return new WritableArray();
    }
}
