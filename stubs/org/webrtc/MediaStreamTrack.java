/*
 * Stand-in for WebRTC's MediaStreamTrack (libwebrtc's native library cannot run here). As with the
 * real track, any use after dispose throws.
 */
package org.webrtc;

public class MediaStreamTrack {
    private boolean enabled = true;
    private boolean disposed;

    public boolean setEnabled(boolean enable) {
        checkNotDisposed();
        enabled = enable;
        return true;
    }

    public void dispose() {
        checkNotDisposed();
        disposed = true;
    }

    /** Whether dispose has released the track; the host reads it as device state. */
    public boolean isDisposed() {
        return disposed;
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("MediaStreamTrack has been disposed.");
    }
}
