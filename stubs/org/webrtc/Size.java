// Empty stand-in for WebRTC's Size, which WebRTCLoader only references.
package org.webrtc;

public class Size {
}
