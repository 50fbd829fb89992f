/*
 * Stand-in for the speech SDK's audio stage type, which can't be had here: one stage of the chain
 * the recorded speech goes through. Each stage hands on to the next what it makes of the audio; a
 * negative sequence number marks the last packet of a request.
 */
package com.qihoo.speechrecognition;

import java.util.UUID;

abstract class AudioProcessor {

	UUID requestId;

	private AudioProcessor next;

	void setNext(AudioProcessor next) {
		this.next = next;
	}

	void reset() {
		if (next != null) {
			next.reset();
		}
	}

	void startRequest(UUID id, RequestOptions options) {
		requestId = id;
		if (next != null) {
			next.startRequest(id, options);
		}
	}

	void processAudio(byte[] audio, int length, int seq) {
		if (next != null) {
			next.processAudio(audio, length, seq);
		}
	}

	void release() {
		if (next != null) {
			next.release();
		}
	}
}
