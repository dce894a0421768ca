/*
 * Holds WebRTC start-up helpers. doReferences touches a fixed list of WebRTC classes, and initWRTC
 * runs the PeerConnectionFactory static setup with audio and video on and hardware video
 * acceleration off.
 */
package br.com.draratro.firecastmobile;

import android.content.Context;

import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.Size;
import org.webrtc.ThreadUtils;
import org.webrtc.voiceengine.BuildInfo;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class WebRTCLoader {

	public static int contadorAux = 0; // usado apenas para manter as referências às classes
	private static void refClass(Class c) {
		// No simple name of the listed classes equals this text, so contadorAux is not incremented
		// and each call only evaluates the Class object.
		if (c.getSimpleName().equals("string que nunca será verdadeira")) {
			contadorAux++;
		}
	}
	
	public static void doReferences() {
		refClass(BuildInfo.class);
		refClass(WebRtcAudioManager.class);
		refClass(WebRtcAudioRecord.class);
		refClass(WebRtcAudioTrack.class);
		refClass(WebRtcAudioUtils.class);
		refClass(Logging.class);
		refClass(Size.class);
		refClass(ThreadUtils.class);
	}
	
	public static void initWRTC(Context ctx) throws Exception {
		// Initialize field trials and internal tracer.
		PeerConnectionFactory.initializeFieldTrials(null);
		PeerConnectionFactory.initializeInternalTracer();
		
		// Initialize AndroidGlobals
		boolean initializeAudio = true;
		boolean initializeVideo = true;
		boolean videoHwAcceleration = false;

		// Field trials and the tracer are set up first, and a false return from the globals setup
		// becomes an Exception that callers must handle.
		if (!PeerConnectionFactory.initializeAndroidGlobals(ctx, initializeAudio, initializeVideo, videoHwAcceleration)) {
			throw new Exception("Não foi possível inicializar Android Globals");
		} 
	}	
}
