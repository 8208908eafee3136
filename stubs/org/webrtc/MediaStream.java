/*
 * Stand-in for WebRTC's MediaStream: it holds audio tracks; dispose disposes those still in it and
 * releases the stream.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    private boolean disposed;

    public boolean addTrack(AudioTrack track) {
        checkNotDisposed();
        return audioTracks.add(track);
    }

    public boolean removeTrack(AudioTrack track) {
        checkNotDisposed();
        return audioTracks.remove(track);
    }

    public void dispose() {
        checkNotDisposed();
        for (AudioTrack track : audioTracks) track.dispose();
        audioTracks.clear();
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("MediaStream has been disposed.");
    }
}
