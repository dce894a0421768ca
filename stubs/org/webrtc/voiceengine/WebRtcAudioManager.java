// Empty stand-in for WebRTC's WebRtcAudioManager, which WebRTCLoader only references.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
}
