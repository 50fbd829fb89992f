/*
 * Stand-in for the speech SDK's recognition service, which can't be had here: it holds the type
 * through which the stages of the audio chain report to the recognizer.
 */
package com.qihoo.speechrecognition;

import java.util.UUID;

public class QihooRecognitionService {

	public interface RecognitionCallback {

		/** The request failed with a SpeechRecognizer error code. */
		void onError(UUID requestId, int code);

		void onEndOfSpeech(UUID requestId);
	}
}
