/*
 * Decodes MPEG audio with JLayer into one SoundPCM of 16-bit samples. decodeEntireFile opens the
 * file and closes it even on failure, while decodeEntireStream installs the base64 resource hook,
 * then reads, decodes and appends frame by frame.
 */
package br.com.draratro.firecastmobile;

import java.io.FileInputStream;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerUtils;
import javazoom.jl.decoder.SampleBuffer;

public class SoundDecoder {
	private static SoundPCM decodeEntireStream(InputStream inputStream) throws Exception {
		// O hook fornece ao JLayer os recursos embarcados em base64.
		JavaLayerUtils.setHook(new FirecastJavaLayerHook());

		Decoder decoder = new Decoder();
		SoundPCM dstSound = new SoundPCM();
		Bitstream positionedBitstream = new Bitstream(inputStream);

		boolean haveAudioToDecode = true;
		boolean primeiro = true;

		while (haveAudioToDecode) {
			Header header = positionedBitstream.readFrame();
			if (header != null) {
				SampleBuffer sample = (SampleBuffer) decoder.decodeFrame(header, positionedBitstream);

				if (sample != null) {
					short[] localShorts = sample.getBuffer();
					int localLen = sample.getBufferLength();

					// A frame that yields no samples ends the loop once this pass finishes.
					if (localLen <= 0) {
						haveAudioToDecode = false;
					}

					// The format comes from the first decoded frame only, and later frames are
					// appended without checking their rate or channel count.
					if (primeiro) {
						primeiro = false;

						dstSound.setFrequency(sample.getSampleFrequency()); 
						dstSound.setChannels(sample.getChannelCount());
						dstSound.setBitsPerSample(16);
					}

					dstSound.appendShorts(localShorts, localLen);
				} else {
					haveAudioToDecode = false;
				}

				// Each frame is released before the next readFrame.
				positionedBitstream.closeFrame();
			} else {
				haveAudioToDecode = false;
			}
		}

		positionedBitstream.close();
		
		return dstSound;
	}

	public static SoundPCM decodeEntireFile(String path) throws Exception {
		FileInputStream inputStream = new FileInputStream(path);
		
		try {
			return decodeEntireStream(inputStream);
		} finally {
			inputStream.close();
		}
	}
}
