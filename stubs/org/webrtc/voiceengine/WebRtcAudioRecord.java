// Empty stand-in for WebRTC's WebRtcAudioRecord, which WebRTCLoader only references.
package org.webrtc.voiceengine;

public class WebRtcAudioRecord {
}
