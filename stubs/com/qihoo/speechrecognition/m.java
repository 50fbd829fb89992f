/*
 * Stand-in for the speech SDK's recognizer, which can't be had here; its one-letter member names
 * are the ones its callers use. It records the speech through the SDK's own chain (the microphone,
 * the noise suppressor, the voice-activity detector, the Speex encoder), sends the Speex frames to
 * the recognition server (speech.example, served by the replacement web server), and reports to
 * the listener on the main thread with SpeechRecognizer's error codes.
 */
package com.qihoo.speechrecognition;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class m implements QihooRecognitionService.RecognitionCallback {

	private static final String SERVER = "http://speech.example/recognize";
	/** The quality AudioSpeexEncoder encodes at, which tells the server the size of a frame. */
	private static final int QUALITY = 8;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final MicAudioSource source = new MicAudioSource(this);
	private final AudioProcessor chain = new AudioNoiseSuppresser(this);
	private final RequestOptions options = new RequestOptions();
	private RecognitionListener listener;
	/** The request whose outcome is wanted; null once it ended or was cancelled. */
	private volatile UUID current;

	private m() {
		AudioProcessor vader = new AudioSphinxVader(this);
		AudioProcessor encoder = new AudioSpeexEncoder(this);
		chain.setNext(vader);
		vader.setNext(encoder);
		encoder.setNext(new Uploader());
		source.init();
	}

	public static m a(Context context, String appId, String appSecret) {
		return new m();
	}

	public void a(RecognitionListener listener) {
		this.listener = listener;
	}

	/** Whether the voice-activity detector ends the speech by itself after a silence. */
	public void a(boolean endPoint) {
		options.usedEndPoint = endPoint;
	}

	/** Starts listening. */
	public void a() {
		UUID id = UUID.randomUUID();
		current = id;
		chain.reset();
		chain.startRequest(id, options);
		int code = source.startRecord(id, chain);
		if (code != 0) {
			onError(id, code);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReadyForSpeech(new Bundle());
				}
			});
		}
	}

	/** Stops listening; what was heard is recognized. */
	public void b() {
		source.stopRecord();
	}

	/** Cancels; what is being heard is dropped. */
	public void c() {
		current = null;
		source.stopRecord();
	}

	@Override
	public void onError(UUID requestId, final int code) {
		if (requestId.equals(current)) {
			current = null;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(code);
				}
			});
		}
	}

	@Override
	public void onEndOfSpeech(UUID requestId) {
		if (requestId.equals(current)) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onEndOfSpeech();
				}
			});
		}
	}

	/** The last stage: keeps the Speex frames of the request and has them recognized at its end. */
	private final class Uploader extends AudioProcessor {

		private final ByteArrayOutputStream frames = new ByteArrayOutputStream();

		@Override
		void startRequest(UUID id, RequestOptions options) {
			frames.reset();
			super.startRequest(id, options);
		}

		@Override
		void processAudio(byte[] audio, int length, int seq) {
			if (length > 0) {
				frames.write(audio, 0, length);
			}
			if (seq < 0 && requestId.equals(current)) {
				onEndOfSpeech(requestId);
				recognize(requestId, frames.toByteArray());
			}
		}
	}

	/** Sends the frames to the server; the words it heard, or its error, go to the listener. */
	private void recognize(UUID id, byte[] speex) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "?band=" + AudioSpeexEncoder.frequencyBand
					+ "&quality=" + QUALITY).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "audio/speex");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(speex);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				onError(id, SpeechRecognizer.ERROR_SERVER);
				return;
			}
			JSONObject answer;
			try (InputStream in = connection.getInputStream()) {
				answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			if (answer.has("error")) {
				onError(id, answer.getInt("error"));
				return;
			}
			JSONArray words = answer.getJSONArray("results");
			ArrayList<String> results = new ArrayList<String>();
			for (int i = 0; i < words.length(); i++) {
				results.add(words.getString(i));
			}
			final Bundle bundle = new Bundle();
			bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, results);
			if (id.equals(current)) {
				current = null;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResults(bundle);
					}
				});
			}
		} catch (IOException | JSONException e) {
			onError(id, SpeechRecognizer.ERROR_NETWORK);
		}
	}
}
