/*
 * Stand-in for React Native's ReactApplicationContext: a ContextWrapper around the application
 * that holds the native modules the host registers and hands them out by class.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
    private final List<Object> nativeModules = new ArrayList<>();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addNativeModule(Object module) {
        nativeModules.add(module);
    }

    public <T> T getNativeModule(Class<T> type) {
        for (Object module : nativeModules) {
            if (type.isInstance(module)) return type.cast(module);
        }
        return null;
    }
}
