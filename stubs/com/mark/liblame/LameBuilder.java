/*
 * Stand-in for the builder of the native LAME wrapper (libmp3lame), which can't be had here: it
 * keeps the encoder's settings and builds the stand-in LameEncoder, which hands the encoding on to
 * the pure-Java LAME port de.sciss:jump3r.
 */
package com.mark.liblame;

public class LameBuilder {

	private final int sampleRate;
	private final int channels;
	private final int bitRate;
	private final int channelMode;
	private final int quality;

	public LameBuilder(int sampleRate, int channels, int bitRate, int channelMode, int quality) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bitRate = bitRate;
		this.channelMode = channelMode;
		this.quality = quality;
	}

	public LameEncoder build() {
		return new LameEncoder(sampleRate, channels, bitRate, channelMode, quality);
	}
}
