// Empty stand-in for WebRTC's ThreadUtils, which WebRTCLoader only references.
package org.webrtc;

public class ThreadUtils {
}
