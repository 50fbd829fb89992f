/*
 * Stand-in for the encoder of the native LAME wrapper (libmp3lame), which can't be had here: it
 * encodes a raw file of 16-bit big-endian PCM samples, as DataOutputStream writes them, to an MP3
 * file with the pure-Java LAME port de.sciss:jump3r.
 */
package com.mark.liblame;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class LameEncoder {

	private final AudioFormat pcm;
	private final int bitRate;
	private final int channelMode;
	private final int quality;

	LameEncoder(int sampleRate, int channels, int bitRate, int channelMode, int quality) {
		this.pcm = new AudioFormat(sampleRate, 16, channels, true, true);
		this.bitRate = bitRate;
		this.channelMode = channelMode;
		this.quality = quality;
	}

	/** Encodes the raw PCM file to the MP3 file; returns whether it was written. */
	public boolean encode(String rawPath, String mp3Path) {
		de.sciss.jump3r.lowlevel.LameEncoder lame = new de.sciss.jump3r.lowlevel.LameEncoder(pcm, bitRate, channelMode, quality, false);
		byte[] samples = new byte[lame.getPCMBufferSize()];
		byte[] frames = new byte[lame.getMP3BufferSize()];
		try (InputStream in = new BufferedInputStream(new FileInputStream(rawPath));
				OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3Path))) {
			for (int read; (read = in.readNBytes(samples, 0, samples.length)) > 0;) {
				out.write(frames, 0, lame.encodeBuffer(samples, 0, read - read % 2, frames));
			}
			out.write(frames, 0, lame.encodeFinish(frames));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			lame.close();
		}
	}
}
