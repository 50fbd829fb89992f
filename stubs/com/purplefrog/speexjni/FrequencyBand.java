/*
 * Stand-in for the band of the native Speex encoder wrapper, which can't be had here: the Speex
 * mode the encoder codes in.
 */
package com.purplefrog.speexjni;

public enum FrequencyBand {
	/** 16 kHz, Speex's mode 1. */
	WIDE_BAND(1);

	final int mode;

	FrequencyBand(int mode) {
		this.mode = mode;
	}
}
