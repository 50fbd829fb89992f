/*
 * Stand-in for the speech SDK's audio source type, which can't be had here: what records the
 * speech and hands it to the first stage of the chain.
 */
package com.qihoo.speechrecognition;

import java.util.UUID;

interface AudioSource {

	boolean init();

	/** Starts recording for the request into the stage; 0, or a SpeechRecognizer error code. */
	int startRecord(UUID requestId, AudioProcessor consumer);

	void stopRecord();

	void release();
}
