/* Stand-in for WebRTC's PeerConnection: close ends the connection for good. */
package org.webrtc;

public class PeerConnection {
    private boolean closed;

    public void close() {
        closed = true;
    }

    /** Whether close has ended the connection; the host reads it as device state. */
    public boolean isClosed() {
        return closed;
    }
}
