// Empty stand-in for WebRTC's WebRtcAudioUtils, which WebRTCLoader only references.
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {
}
