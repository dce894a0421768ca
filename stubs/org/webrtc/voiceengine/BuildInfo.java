// Empty stand-in for WebRTC's BuildInfo, which WebRTCLoader only references.
package org.webrtc.voiceengine;

public class BuildInfo {
}
