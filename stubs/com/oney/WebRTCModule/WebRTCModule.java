/*
 * Stand-in for react-native-webrtc's WebRTCModule (WebRTC's native library cannot run here). It
 * keeps the members that LiveAudioCleanup and VoiceLiveAudio reach: localStreams, the private
 * getUserMediaImpl field and getPeerConnection(int), and getUserMedia, which runs on the module's
 * executor. peerConnectionInit does what JavaScript's new RTCPeerConnection() asks of the module;
 * openStreamIds and openTrackIds let the host read the device state.
 */
package com.oney.WebRTCModule;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

public class WebRTCModule {
    final Map<String, MediaStream> localStreams = new ConcurrentHashMap<>();
    private final GetUserMediaImpl getUserMediaImpl;
    private final Map<Integer, PeerConnection> peerConnections = new ConcurrentHashMap<>();

    public WebRTCModule(ReactApplicationContext reactContext) {
        getUserMediaImpl = new GetUserMediaImpl(this, reactContext);
    }

    public void getUserMedia(ReadableMap constraints, Callback successCallback, Callback errorCallback) {
        ThreadUtils.runOnExecutor(
            () -> getUserMediaImpl.getUserMedia(constraints, successCallback, errorCallback));
    }

    public PeerConnection peerConnectionInit(int id) {
        PeerConnection connection = new PeerConnection();
        peerConnections.put(id, connection);
        return connection;
    }

    private PeerConnection getPeerConnection(int id) {
        return peerConnections.get(id);
    }

    public List<String> openStreamIds() {
        return new ArrayList<>(new TreeSet<>(localStreams.keySet()));
    }

    public List<String> openTrackIds() {
        List<String> open = new ArrayList<>();
        getUserMediaImpl.tracks.forEach((id, track) -> { if (!track.isDisposed()) open.add(id); });
        open.sort(null);
        return open;
    }
}
