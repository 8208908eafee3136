/*
 * Stand-in for react-native-webrtc's GetUserMediaImpl, the microphone: with RECORD_AUDIO granted,
 * getUserMedia opens a stream with one audio track, keeps the track here and the stream in the
 * module's localStreams, and answers with the stream id and the track maps; without it, it answers
 * through the error callback.
 */
package com.oney.WebRTCModule;

import android.Manifest;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;

class GetUserMediaImpl {
    final Map<String, MediaStreamTrack> tracks = new ConcurrentHashMap<>();
    private final WebRTCModule module;
    private final ReactApplicationContext context;
    private int captures;

    GetUserMediaImpl(WebRTCModule module, ReactApplicationContext context) {
        this.module = module;
        this.context = context;
    }

    void getUserMedia(ReadableMap constraints, Callback successCallback, Callback errorCallback) {
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            errorCallback.invoke("NotAllowedError", "Permission denied");
            return;
        }
        captures++;
        String streamId = "stream-" + captures;
        String trackId = "audio-" + captures;
        AudioTrack track = new AudioTrack();
        MediaStream stream = new MediaStream();
        stream.addTrack(track);
        tracks.put(trackId, track);
        module.localStreams.put(streamId, stream);

        WritableMap info = Arguments.createMap();
        info.putString("id", trackId);
        info.putString("kind", "audio");
        info.putBoolean("enabled", true);
        WritableArray trackInfos = Arguments.createArray();
        trackInfos.pushMap(info);
        successCallback.invoke(streamId, trackInfos);
    }

    MediaStreamTrack getTrack(String id) {
        return tracks.get(id);
    }

    void disposeTrack(String id) {
        MediaStreamTrack track = tracks.remove(id);
        if (track != null) track.dispose();
    }
}
