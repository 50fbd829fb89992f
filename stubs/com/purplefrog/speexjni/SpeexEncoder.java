/*
 * Stand-in for the native Speex encoder wrapper, which can't be had here: it hands the encoding on
 * to the pure-Java Speex encoder of com.tianscar.javasound:javasound-speex.
 */
package com.purplefrog.speexjni;

import java.util.Arrays;

public class SpeexEncoder {

	private final org.xiph.speex.SpeexEncoder encoder = new org.xiph.speex.SpeexEncoder();
	private final byte[] frame = new byte[1024];

	public SpeexEncoder(FrequencyBand band, int quality) {
		encoder.init(band.mode, quality, 16000, 1);
	}

	/** The samples of one frame. */
	public int a() {
		return encoder.getFrameSize();
	}

	/** The Speex frame of one frame of samples. */
	public byte[] a(short[] samples) {
		encoder.processData(samples, 0, samples.length);
		return Arrays.copyOf(frame, encoder.getProcessedData(frame, 0));
	}
}
