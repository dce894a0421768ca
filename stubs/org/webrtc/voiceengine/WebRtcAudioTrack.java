// Empty stand-in for WebRTC's WebRtcAudioTrack, which WebRTCLoader only references.
package org.webrtc.voiceengine;

public class WebRtcAudioTrack {
}
