/*
 * Stand-in for the speech SDK's native voice-activity detector, whose library can't be had here: it
 * fails to initialise, so its caller hands all the audio on, as it does when the native library
 * fails.
 */
package com.qihoo.sphinxbaseVad;

public class SphinxbaseVader {

	public void reset() {
	}

	/** -1: not initialised. */
	public int init(String config, int sampleRate) {
		return -1;
	}

	public int getSamplesPerFrame() {
		return 0;
	}

	public int getOutputSize() {
		return 0;
	}

	public int process(short[] in, int inLength, Integer inUsed, short[] out, int outCapacity, Integer outLength, int isFinal) {
		return -1;
	}
}
