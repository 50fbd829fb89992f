/*
 * Records 16 kHz mono 16-bit audio from the microphone and pushes it to an AudioProcessor in
 * 3200-byte chunks. init() sizes the buffers and starts a HandlerThread, and startRecord() needs
 * it to have succeeded. startRecord() opens and starts an AudioRecord and posts recordTask to that
 * thread, which reads until each chunk is full and forwards it with seq 1, 2, 3 and so on.
 * stopRecord() stops the device; the task then sends what is left with a negated seq, releases the
 * recorder and marks the source idle.
 */
package com.qihoo.speechrecognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import com.qihoo.speechrecognition.QihooRecognitionService.RecognitionCallback;

import java.util.UUID;

/**
 * 麦克风录音
 */
class MicAudioSource implements AudioSource {
    private AudioProcessor consumer;
    private volatile AudioRecord audioRecord;
    private RecognitionCallback callback;

    /**
     * False from a successful startRecord until the record task has finished with its AudioRecord.
     * startRecord refuses with 8 while it is false.
     */
    private volatile boolean idle = true;
    private boolean initialized;
    private volatile boolean isRecording;
    private UUID requestId;


    // handler as part of looper
    private HandlerThread recordThread;
    private Handler handler;
    private int bufferSize;
    private int chunkSize;
    private byte[] buffer;
    private int encodingBits;

    public MicAudioSource(RecognitionCallback callback) {
        super();
        this.callback = callback;
    }

    private Runnable recordTask = new Runnable() {

        @Override
        public void run() {
            // prepare for new request
            boolean result = true;
            // size is the number of bytes gathered in buffer for the current chunk, and seq
            // numbers the chunks sent, starting at 1.
            int size = 0;
            int seq = 1;
            while (true) {
                Logger.debug("MicAudioSource", "mIsRecording = " + isRecording + " mAudioRecord = " + audioRecord);
                if (audioRecord == null) {
                    break;
                }
                // A recorder that is no longer initialised ends the task with error 3 instead of a
                // final chunk.
                if (AudioRecord.STATE_INITIALIZED != audioRecord.getState()) {
                    result = false;
                    break;
                }

                // Reads only into the unfilled tail, so short reads add up until the chunk is
                // complete.
                int read = audioRecord.read(buffer, size, chunkSize - size);
                Logger.debug("MicAudioSource", "request len = " + (chunkSize - size) + " Size read from AudioRecord = " + read);
                if (read > 0) {
                    size += read;
                    if (size == chunkSize) {
                        // 缓存区被填满，发送给 consumer
                        long b = System.nanoTime();
                        consumer.processAudio(buffer, size, seq++);
                        long e = System.nanoTime();
                        Logger.info("MicAudioSource", "consumer one paketage cost=" + (e - b));
                        size = 0;
                    }
                }

                // The loop keeps reading after stopRecord until a read gives no data, so a stop on
                // its own does not end it.
                if (!isRecording && read <= 0) {

                    break;
                }
            }
            Logger.debug("MicAudioSource", "Last block size = " + size);
            // The final call carries the partial chunk, possibly 0 bytes, with the next seq
            // negated: after chunks 1 to 4 it is -5.
            if (result) {
                // 正常结束录音
                consumer.processAudio(buffer, size, -seq);


            } else {
                callback.onError(requestId, 3);
            }
            // Setting idle back to true lets the next startRecord proceed, and the recorder is
            // released and dropped in the same step.
            if (audioRecord != null) {
                idle = true;
                audioRecord.release();
                audioRecord = null;
            }
        }
    };

    @Override
    public int startRecord(UUID id, AudioProcessor audioProcessor) {
        Logger.info("MicAudioSource", "startRecord!");
        if (!idle) {
            // 当前录音设备正被其它线程占用
            return 8;
        } else if (!initialized) {
            Logger.error("MicAudioSource", "MicAudioSource not initialized successfully");
            return 3;
        } else if (audioProcessor == null) {
            Logger.error("MicAudioSource", "Audio consumer shall not be null");
            return 5;
        } else {
            consumer = audioProcessor;

            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        16000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);
                Logger.verbose("MicAudioSource", "new AudioRecord result");
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    // 初始化成功
                    audioRecord.startRecording();
                    isRecording = true;
                    idle = false;
                    requestId = id;
                    Logger.debug("MicAudioSource", "AudioRecord is working, user can speak now");
                    // 发送请求到 audio record handler
                    handler.post(recordTask);
                    return 0;
                } else {
                    // 初始化失败
                    Logger.error("MicAudioSource", "initialize audio device error");
                    audioRecord.release();
                    audioRecord = null;
                    return 3;
                }
            } catch (IllegalStateException illegalStateException) {
                audioRecord.release();
                audioRecord = null;
                Logger.error("MicAudioSource", "Audio recording error" + illegalStateException);
                return 3;
            } catch (IllegalArgumentException e) {
                Logger.error("MicAudioSource", "illegal argument exception");
                return 3;

            }
        }
    }

    @Override
    public boolean init() {
        // Switches on the fixed 16-bit encoding, so encodingBits becomes 2 bytes per sample.
        switch (AudioFormat.ENCODING_PCM_16BIT) {
            case AudioFormat.ENCODING_PCM_8BIT:
                encodingBits = 1;
                break;
            case AudioFormat.ENCODING_PCM_16BIT:
                encodingBits = 2;
                break;
            default:
                break;
        }

        // Initial the audio record and mBuffer parameters
        if (encodingBits == 0) {
            Logger.info("MicAudioSource", "RECORDER_AUDIO_ENCODING error");
            return false;
        }

        bufferSize = AudioRecord.getMinBufferSize(16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        Logger.info("MicAudioSource", "AudioRecord.getMinBufferSize: " + bufferSize);

        if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {
            Logger.error("MicAudioSource", "AudioRecord.getMinBufferSize error");
            return false;
        }

        // At least 128000 samples, which is 256000 bytes or 8 s of audio at 16 kHz.
        bufferSize = Math.max(128000*encodingBits, bufferSize);
        Logger.info("MicAudioSource", "mRecordBufferSize = " + bufferSize);

        // 1600000 * 2 / 1000 = 3200 bytes, which is 1600 samples or 100 ms per chunk.
        chunkSize = 1600000 * encodingBits / 1000;
        buffer = new byte[chunkSize];
        recordThread = new HandlerThread("MicAudioSource Thread");
        recordThread.start();
        handler = new Handler(recordThread.getLooper());
        initialized = true;
        return initialized;
    }

    @Override
    public void stopRecord() {
        Logger.info("MicAudioSource","befor stopRecord");

        // Only the device is stopped here. The record task sees that isRecording is false and
        // finishes the request itself.
        synchronized ( this ) {
            if (audioRecord != null && isRecording) {
                isRecording = false;
                audioRecord.stop();
            }
            isRecording = false;
        }
    }

    @Override
    public void release() {
        Logger.info("MicAudioSource","release");
        if (isRecording) {
            stopRecord();
        }
        if (recordThread != null) {
            // Pending and running record tasks finish first and release the AudioRecord themselves.
            recordThread.quitSafely();
            recordThread = null;
        }
        handler = null;

        // Releases a recorder here only when the source is idle; a running task releases its own.
        if (idle && audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        initialized = false;
    }
}
