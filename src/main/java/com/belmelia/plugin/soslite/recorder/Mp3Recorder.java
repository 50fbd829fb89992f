/*
 * Records mono 16-bit microphone audio at 8000 Hz into a raw PCM file, then converts it to MP3
 * with a LAME encoder. The constructor builds the encoder, the AudioRecord and both file paths
 * under RECORDS_DIR. startRecording starts capture and a writer thread that copies samples to the
 * .raw file while the volatile recording flag is true. stopRecording clears the flag, waits for
 * the thread, releases the recorder and runs the encoding. The recorder is created only in the
 * constructor and set to null on stop, so each instance records once, with calls in that order.
 */
package com.belmelia.plugin.soslite.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Environment;

import com.belmelia.plugin.soslite.SosLiteService;
import com.mark.liblame.LameBuilder;
import com.mark.liblame.LameEncoder;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音转成mp3格式
 */
public class Mp3Recorder {

	private static final SmartLogger log = LoggerFactory2.getLogger(SosLiteService.class);


	public static final String RECORDS_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soslite/records/" ;

	static {
		// Runs once when the class loads, before any instance can build an encoder.
		System.loadLibrary("mp3lame");
	}

	public final int channels = 1;
	public final int sampleRate = 8000;
	public final int bitRate = 128;
	public final int channelMode = 1;
	public final int quality = 7;

	private AudioRecord recorder = null;
    LameEncoder encoder =  null;
	private short[] buffer;
	private volatile boolean recording;
	private Thread writer;
	private String rawPath = null;
	private String mp3Path = null;
	/**
	 * Set by the writer thread and read by stopRecording after join, so an I/O failure during
	 * capture reaches the caller of stopRecording.
	 */
	private volatile IOException writeError = null;

	/**
	 * fNm is the base name for both files, so "a" gives RECORDS_DIR + "a.raw" and RECORDS_DIR +
	 * "a.mp3". Any setup failure is logged and rethrown as IOException.
	 */
	public Mp3Recorder(String fNm) throws IOException {
		try {
			// 初始化录音器
			if (recorder == null) {
				initRecorder();
			}

			rawPath = buildPath(fNm) + ".raw";
			mp3Path = buildPath(fNm) + ".mp3";
		} catch (Exception ex){
			log.logThrowableLine(ex);
			throw new IOException(ex);
		}
	}

	private String buildPath(String fNm){
		return RECORDS_DIR + fNm;
	}

	/**
	 * 将数据存储成pcm文件
	 */
	private void writePcm(final File file) {
		writer = new Thread(new Runnable() {

			@Override
			public void run() {
				DataOutputStream output = null;
				try {
					output = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(file)));
					// Each pass reads up to buffer.length samples and writes them in
					// DataOutputStream's big-endian order. A negative read result, which
					// AudioRecord uses as an error code, writes nothing.
					while (recording) {
						int readSize = recorder
								.read(buffer, 0, buffer.length);
						for (int i = 0; i < readSize; i++) {
							output.writeShort(buffer[i]);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					writeError = e;
				} finally {
					if (output != null) {
						try {
							output.flush();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		writer.start();
	}


	/**
	 * 初始化
	 */
	private void initRecorder() {
		encoder =  new LameBuilder(sampleRate, channels, bitRate, channelMode, quality).build();

		// getMinBufferSize counts bytes, so this short array holds twice that many bytes. The
		// AudioRecord below gets sampleRate = 8000 bytes, or 4000 16-bit mono samples, which is
		// half a second of audio.
		buffer = new short[AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)];

		// 初始化录音器
		recorder = new AudioRecord(AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, sampleRate);

	}

	/**
	 * 对麦克风采集的pcm格式的音频文件进行编码压缩为mp3格式
	 */
	private void encodeToMp3() {

		// encode reads rawPath, so it runs only after stopRecording has joined the writer thread
		// that closes that file.
		if (mp3Path == null || mp3Path.isEmpty() || encoder == null) {
			return;
		}

		encoder.encode(rawPath, mp3Path);
	}


	public void startRecording() throws IOException {
		String state = android.os.Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			throw new IOException("SD Card is not mounted," + "It is  "
					+ state + ".");
		}
		File directory = new File(rawPath).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created");
		}
		// The flag is set before the thread starts, so its loop does not exit at once.
		recording = true;
		recorder.startRecording();
		writePcm(new File(rawPath));
	}


	/**
	 * 录音停止
	 */
	public void stopRecording() throws IOException {
		if (recorder != null) {
			recording = false;
			try {
				// Joining before stop makes sure the writer has finished its last read and closed
				// the file before the recorder stops and the raw file is encoded.
				writer.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			recorder.stop();
			recorder.release();
			recorder = null;
			// On a write failure the method throws before encoding, so no MP3 is made from an
			// incomplete raw file.
			if (writeError != null) {
				throw writeError;
			}
			encodeToMp3();
		}
	}
}
