package com.belmelia.plugin.record;

import android.media.MediaRecorder;
import android.os.Environment;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.io.File;
import java.io.IOException;

public class AmrRecorder {
	public final static String recordsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/records/";
	private static final SmartLogger LOG = LoggerFactory2.getLogger(RecordingService.class);;
	private static int sampleRate = 8000;

	private MediaRecorder mediaRecorder;
	private String outputPath;

	public AmrRecorder(String fileBaseName) throws IOException {
		try{
			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
			}
			outputPath = buildFilePath(fileBaseName);
		}catch(Exception e){
			LOG.logThrowableLine(e);
		}
		
	}

	private String buildFilePath(String fileBaseName) {
		return recordsDir + fileBaseName + ".amr";
	}

	public void start() throws IOException {
		String state = android.os.Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			throw new IOException("SD Card is not mounted,It is  " + state + ".");
		}

		File directory = new File(outputPath).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created");
		}
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setAudioSamplingRate(sampleRate);
		mediaRecorder.setOutputFile(outputPath);

		mediaRecorder.prepare();
		mediaRecorder.start();

	}

	public void stop() throws IOException {
		mediaRecorder.stop();
		mediaRecorder.release();
	}

}
