/*
 * Tears down a live audio session on the module's executor: it detaches a local stream's audio
 * tracks, disables and disposes each listed track, closes the peer connection, then disposes the
 * stream. The constructor reads the module's private capture helper and peer-connection lookup
 * once, by reflection. Every step goes through attempt, which logs and swallows failures so the
 * later steps still run.
 */
package com.oney.WebRTCModule;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;

/** Reflection-backed rollback of local audio tracks, a local stream and a peer connection. */
public final class LiveAudioCleanup {
    private interface Cleanup { void run() throws Exception; }

    private final WebRTCModule rtc;
    private final GetUserMediaImpl capture;
    private final Method peerLookup;

    public LiveAudioCleanup(WebRTCModule rtc) {
        this.rtc = rtc;
        try {
            // A missing field or method, or a null capture helper, ends construction with
            // IllegalStateException.
            Field field = WebRTCModule.class.getDeclaredField("getUserMediaImpl");
            field.setAccessible(true);
            capture = (GetUserMediaImpl) field.get(rtc);
            peerLookup = WebRTCModule.class.getDeclaredMethod("getPeerConnection", int.class);
            peerLookup.setAccessible(true);
            if (capture == null) throw new IllegalStateException("WebRTC unavailable");
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Unsupported WebRTC cleanup contract", error);
        }
    }

    public void release(Integer connectionId, String streamId, List<String> trackIds) {
        // Copied on the caller's thread, so later edits to the caller's list don't change which
        // tracks the executor releases.
        List<String> tracks = new ArrayList<>(trackIds);
        ThreadUtils.runOnExecutor(() -> {
            MediaStream stream = streamId == null ? null : rtc.localStreams.remove(streamId);
            if (stream != null) {
                // Iterates a copy because both removals shrink audioTracks, and the explicit
                // remove drops the track even when removeTrack threw.
                for (AudioTrack track : new ArrayList<>(stream.audioTracks)) {
                    attempt(() -> stream.removeTrack(track));
                    stream.audioTracks.remove(track);
                }
            }

            for (String trackId : tracks) {
                MediaStreamTrack track = capture.getTrack(trackId);
                if (track == null) continue;
                // Disabled first, so audio stops even if both disposal paths fail.
                attempt(() -> track.setEnabled(false));
                // Fall back to disposing the track directly when the module could not.
                if (!attempt(() -> capture.disposeTrack(trackId))) {
                    attempt(track::dispose);
                }
            }

            if (connectionId != null) {
                attempt(() -> {
                    PeerConnection connection =
                        (PeerConnection) peerLookup.invoke(rtc, connectionId);
                    if (connection != null) connection.close();
                });
            }
            if (stream != null) attempt(stream::dispose);
        });
    }

    /**
     * Returns true only when the step finished without throwing, and that result decides the
     * dispose fallback.
     */
    private static boolean attempt(Cleanup cleanup) {
        try {
            cleanup.run();
            return true;
        } catch (Exception error) {
            Log.w("VoiceLiveAudio", "Native live audio cleanup step failed");
            return false;
        }
    }
}
