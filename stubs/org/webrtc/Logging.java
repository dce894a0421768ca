// Empty stand-in for WebRTC's Logging, which WebRTCLoader only references.
package org.webrtc;

public class Logging {
}
