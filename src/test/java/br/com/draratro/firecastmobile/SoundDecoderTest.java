/*
 * Tests SoundDecoder.decodeEntireFile, which reads a whole MP3 into a SoundPCM holding 16-bit
 * little-endian samples with their rate and channel count. It also tests FirecastJavaLayerHook,
 * which must return the same resource bytes that JLayer's Decoder loads from its own jar.
 */
package br.com.draratro.firecastmobile;

import java.io.FileNotFoundException;

import javazoom.jl.decoder.Decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SoundDecoderTest {

	@Test
	public void decodesMp3IntoLittleEndian16BitPcm() throws Exception {
		// tone.mp3: lame's 16 kHz mono encoding of a 440 Hz sine of amplitude 8000, in 9 frames
		SoundPCM pcm = SoundDecoder.decodeEntireFile("src/test/resources/tone.mp3");
		assertEquals(16000, pcm.getFrequency());
		assertEquals(1, pcm.getChannels());
		assertEquals(16, pcm.getBitsPerSample());
		// A 16 kHz MPEG layer III frame holds 576 samples per channel at 2 bytes each, so 9 × 576
		// × 2 = 10368 bytes.
		assertEquals(9 * 576 * 2, pcm.getBufferLen());
		int peak = 0;
		for (int i = 0; i < pcm.getBufferLen(); i += 2) {
			// Each sample is rebuilt from two bytes: the low byte is masked to 0..255 and the high
			// byte is shifted up with its sign, then the result is cast to short.
			peak = Math.max(peak, Math.abs((short) ((pcm.getBuffer()[i] & 0xff) | (pcm.getBuffer()[i + 1] << 8))));
		}
		// Lossy coding changes the peak, so it is checked against 8000 within ±1000.
		assertTrue("peak " + peak, peak > 7000 && peak < 9000);
	}

	@Test(expected = FileNotFoundException.class)
	public void missingFileThrows() throws Exception {
		SoundDecoder.decodeEntireFile("src/test/resources/missing.mp3");
	}

	@Test
	public void fileThatIsNotMp3GivesNoAudio() throws Exception {
		// Any non-MP3 input will do; it yields an empty buffer and a frequency of 0 instead of an
		// exception.
		SoundPCM pcm = SoundDecoder.decodeEntireFile("src/test/resources/robolectric.properties");
		assertEquals(0, pcm.getBufferLen());
		assertEquals(0, pcm.getFrequency());
	}

	@Test
	public void hookServesJLayerResourcesAsTheJarHoldsThem() throws Exception {
		FirecastJavaLayerHook hook = new FirecastJavaLayerHook();
		for (String name : new String[] {"au2lin.ser", "l3reorder.ser", "lin2au.ser", "sfd.ser"}) {
			// Decoder.class.getResourceAsStream resolves each name inside the javazoom.jl.decoder
			// package, so the hook must return byte-for-byte that content.
			assertArrayEquals(name, Decoder.class.getResourceAsStream(name).readAllBytes(),
					hook.getResourceAsStream(name).readAllBytes());
		}
		// Names outside the four served ones give null.
		assertNull(hook.getResourceAsStream("other.ser"));
	}
}
