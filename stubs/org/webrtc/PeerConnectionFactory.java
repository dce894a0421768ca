// Stand-in for WebRTC's PeerConnectionFactory: the native media engine can't run here, so these
// calls only let WebRTCLoader's start run.
package org.webrtc;

public class PeerConnectionFactory {
	public static void initializeFieldTrials(String fieldTrialsInitString) {
	}

	public static void initializeInternalTracer() {
	}

	/**
	 * Reports whether it was given a context.
	 */
	public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
			boolean initializeVideo, boolean videoHwAcceleration) {
		// Flags ignored, unlike WebRTC.
		return context != null;
	}
}
