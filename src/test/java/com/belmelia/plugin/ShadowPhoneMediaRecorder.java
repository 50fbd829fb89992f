package com.belmelia.plugin;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * A phone's recorder, which writes its output file once it starts; Robolectric's writes none.
 */
@Implements(MediaRecorder.class)
public class ShadowPhoneMediaRecorder extends ShadowMediaRecorder {

	@Implementation
	@Override
	protected void start() {
		super.start();
		if (getOutputPath() != null) {
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
