package com.belmelia.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.belmelia.plugin.soslite.http.HttpHelper;
import com.belmelia.plugin.soslite.recorder.Mp3Recorder;

import de.sciss.jump3r.Main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * The SOS recorder, which records the microphone to MP3, and the upload of what it recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class SosRecorderTest {

	@After
	public void theServerStops() {
		StubServer.stop();
		ShadowAudioRecord.clearSource();
	}

	/** The samples the microphone has given. */
	private int sample;

	@Test
	public void aToneFromTheMicrophoneBecomesAnMp3OfTheWholeRecording() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a 440 Hz tone at 8000 samples a second, given as fast as a microphone gives it
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, sample++) {
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000));
				}
				try {
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		Mp3Recorder recorder = new Mp3Recorder("sos");
		recorder.startRecording();
		// stopped while a read of the recorder's half-second buffer is under way
		Thread.sleep(1250);
		recorder.stopRecording();

		File mp3 = new File(Mp3Recorder.RECORDS_DIR, "sos.mp3");
		File wav = new File(mp3.getParentFile(), "sos.wav");
		assertEquals(0, new Main().run(new String[] { "--decode", mp3.getPath(), wav.getPath() }));
		try (AudioInputStream decoded = AudioSystem.getAudioInputStream(wav)) {
			assertEquals(8000f, decoded.getFormat().getSampleRate(), 0f);
			// the encoder's delay of one 576-sample frame, then all that was recorded, padded to a
			// whole frame
			assertTrue(sample >= 8000);
			long padding = decoded.getFrameLength() - 576 - sample;
			assertTrue(padding >= 0 && padding < 576);
			byte[] pcm = decoded.readAllBytes();
			int loudest = 0;
			for (int i = 0; i + 1 < pcm.length; i += 2) {
				loudest = Math.max(loudest, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
			}
			assertTrue(loudest > 4000);
		}
	}

	@Test
	public void theUploadedRecordingReachesTheServer() throws Exception {
		StubServer.start();
		File record = File.createTempFile("sos", ".mp3");
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		Files.write(record.toPath(), bytes);

		String answer = HttpHelper.uploadRecord("s1", "3", record.getPath());
		assertEquals("0", new JSONObject(answer).getString("errno"));
		Map<String, String> kept = StubServer.received("/toolkit/sos/sosUp").get(0);
		assertEquals("s1", kept.get("sid"));
		assertEquals(record.getName(), kept.get("datafile.filename"));
		assertArrayEquals(bytes, kept.get("datafile").getBytes(StandardCharsets.ISO_8859_1));
	}
}
