/*
 * Holds decoded PCM audio as a growable byte array plus its format fields. appendShorts stores
 * each sample little-endian, and bufferLen counts the bytes in use, which can be fewer than
 * buffer.length.
 */
package br.com.draratro.firecastmobile;

import java.util.Arrays;

public class SoundPCM {
	private int frequency;
	private int channels;
	private int bitsPerSample;
	
	private byte[] buffer;
	private int bufferLen;
	
	private void growBuffer(int countNeed) {
		if (buffer == null) {
			buffer = new byte[countNeed*2];
		} else {
			if (buffer.length < bufferLen + countNeed) {
				// For example, 3 shorts into an empty object allocate 12 bytes with bufferLen 6,
				// and 4 more need 14 > 12, so the array is copied to 14*2+1 = 29 bytes.
				buffer = Arrays.copyOf(buffer, ((bufferLen+countNeed)*2)+1);
			}			
		}
	}

	public int getFrequency() {
		return frequency;
	}

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public void setBitsPerSample(int bitsPerSample) {
		this.bitsPerSample = bitsPerSample;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	
	public int getBufferLen() {
		return bufferLen;
	}
	
	public byte[] getBuffer() {
		return buffer;
	}
	
	public void appendShorts(short[] inputBuffer, int shortsQtd) {
		growBuffer(shortsQtd*2);
		int idx = bufferLen;
		for (int i=0; i<shortsQtd; i++) {
			short x = inputBuffer[i];
			buffer[idx] = (byte) (x & 0xff);
			idx++;
			buffer[idx] = (byte)((x>>8) & 0xff);
			idx++;
		}
		bufferLen += (shortsQtd*2);
	}
	
}
