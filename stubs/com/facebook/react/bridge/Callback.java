/* Stand-in for React Native's Callback: a native module answers JavaScript through it. */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
