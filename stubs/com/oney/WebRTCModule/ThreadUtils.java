/* Stand-in for react-native-webrtc's ThreadUtils: the module's single executor thread. */
package com.oney.WebRTCModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks in submission order on one daemon thread.
 */
public final class ThreadUtils {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WebRTCModule");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtils() {}

    public static void runOnExecutor(Runnable runnable) {
        executor.execute(runnable);
    }
}
