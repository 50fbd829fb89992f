/*
 * Stand-in for the speech SDK's native noise suppressor, whose library can't be had here: it cannot
 * be created, so its caller leaves the audio unchanged, as it does when the native library fails.
 */
package com.qihoo.denoise;

public class NoiseSuppression {

	public boolean create() {
		return false;
	}

	public boolean init(int sampleRate) {
		return false;
	}

	public void setPolicy(int policy) {
	}

	public int getFrameSize() {
		return 0;
	}

	public int process(short[] in, short[] out) {
		return -1;
	}

	public void free() {
	}
}
