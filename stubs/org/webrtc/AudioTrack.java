/* Stand-in for WebRTC's AudioTrack: a microphone track. */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {}
