/*
 * Encodes little-endian 16-bit PCM into Speex wide-band frames, either as a chain stage
 * (processAudio forwards the bytes) or directly (encodeBytes returns them). Both paths cut input
 * into frames of frameSize samples and carry an unfinished frame in pcmFrame and frameFill between
 * calls. They also share encodedBuffer and the timing totals, so the two must not be mixed within
 * one request. startRequest clears the carried frame and the totals. A negative seq ends a
 * request: it flushes the partial frame zero-padded and logs stats.
 */
package com.qihoo.speechrecognition;

import com.purplefrog.speexjni.FrequencyBand;
import com.purplefrog.speexjni.SpeexEncoder;
import com.qihoo.speechrecognition.QihooRecognitionService.RecognitionCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * Speex 编码器，将 16bit PCM 数据按帧编码
 */
class AudioSpeexEncoder extends AudioProcessor {

    public static final FrequencyBand frequencyBand = FrequencyBand.WIDE_BAND;
    private SpeexEncoder encoder;
    private int frameSize;

    private short[] pcmFrame;
    /**
     * Samples carried over in pcmFrame between calls. startRequest() clears it, so a partial
     * frame does not run on into the next request.
     */
    private int frameFill;
    private ByteBuffer encodedBuffer;

    private long totalSamples = 0;
    private long encodeNanos = 0;

    private RecognitionCallback callback;

    public AudioSpeexEncoder(RecognitionCallback callback) {
        encoder = new SpeexEncoder(frequencyBand, 8);
        // frameSize, the number of samples per input frame, is taken from encoder.a(), and
        // encodedBuffer is given twice that many bytes.
        frameSize = encoder.a();
        encodedBuffer = ByteBuffer.allocate(frameSize*2);
        pcmFrame = new short[frameSize];
        this.callback = callback;
    }

    @Override
    void reset() {
        super.reset();
    }

    @Override
    void startRequest(UUID id, RequestOptions options) {
        totalSamples = 0;
        encodeNanos = 0;
        frameFill = 0;
        Arrays.fill(pcmFrame, (short)0);
        super.startRequest(id, options);
    }

    // 处理音频数据，传入的数据是按照short的数据编码规则的byte数组，数组越界的情况要处理
    @Override
    void processAudio(byte[] audio, int length, int seq) {
        // Rewound on every call, so encodedBuffer holds only the frames this packet completes.
        encodedBuffer.clear();
        // 有音频数据
        if (length > 0) {
            // 取得音频数据的 ShortBuffer
            ShortBuffer audioInShortBuffer = ByteBuffer.wrap(audio, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            Logger.debug("AudioSpeexEncoder", "length of audioInShort.remaining() = " + audioInShortBuffer.remaining());
            while (audioInShortBuffer.remaining() > 0) {
                if (audioInShortBuffer.remaining() >= frameSize - frameFill) {
                    // 当前缓冲区能够填满编码器的输入帧
                    audioInShortBuffer.get(pcmFrame, frameFill, frameSize - frameFill);
                    frameFill = 0;
                } else {
                    // 当前缓冲区不够填满编码器的输入帧
                    int count = audioInShortBuffer.remaining();
                    audioInShortBuffer.get(pcmFrame, frameFill, count);
                    frameFill += count;
                }

                // 满足下列判断可以进行编码：缓冲区被填满，获得了最终数据
                if (frameFill != 0 && seq >= 0) {
                    continue;
                }

                // 缓冲区已满，进行编码
                totalSamples += pcmFrame.length;
                long begin, end;
                byte[] frame;
                begin = System.nanoTime();
                // The bytes returned by encoder.a for the full frame are appended to
                // encodedBuffer, and the time spent is added to encodeNanos.
                frame = encoder.a(pcmFrame);
                end = System.nanoTime();
                encodeNanos += (end - begin);
                encodedBuffer.put(frame);
                // 擦除输入缓冲区上一次的数据
                Arrays.fill(pcmFrame, (short)0);
            }
        }

        if (seq < 0) {
            double duration = (double)totalSamples/16000;
            double costPerSec = (double)encodeNanos/(1000000.0 * duration);
            Logger.info("AudioSpeexEncoder",
                    "total encode" + totalSamples + " shorts" +
                            " total cost=" + encodeNanos + "ns");
            Logger.info("AudioSpeexEncoder", "costPerSec=" + costPerSec);
        }
        int outputLength = encodedBuffer.position();

        Logger.debug("AudioSpeexEncoder", "size before encode = " + length + " size after code = " + outputLength);

        // A packet that completes no frame forwards nothing unless it is the last. The last one
        // always sends a packet, null and empty if need be, so downstream still sees the negative
        // seq.
        if (outputLength > 0) {
            super.processAudio(encodedBuffer.array(), outputLength, seq);
        } else {
            if (seq < 0) {
                super.processAudio(null, 0, seq);
            }
        }
    }

    @Override
    void release() {
        Logger.debug("AudioSpeexEncoder", "release");
        super.release();
    }
    /**
     * Uses the same framing as processAudio but hands back a copy of the encoded bytes instead of
     * forwarding them. A null audio returns null at once, logging stats if seq is negative. A
     * non-empty input that completes no frame also returns null.
     */
    public byte[] encodeBytes(byte[] audio, int length, int seq) {
        if (audio == null) {
            if (seq < 0)
                logStats();
            return null;
        }

        if (length > 0) {
            encodedBuffer.clear();
            // 取得音频数据的 ShortBuffer
            ShortBuffer audioInShortBuffer = ByteBuffer.wrap(audio, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            Logger.debug("AudioSpeexEncoder", "length of audioInShort.remaining() = " + audioInShortBuffer.remaining());
            while (audioInShortBuffer.remaining() > 0) {
                if (audioInShortBuffer.remaining() >= frameSize - frameFill) {
                    // 当前缓冲区能够填满编码器的输入帧
                    audioInShortBuffer.get(pcmFrame, frameFill, frameSize - frameFill);
                    frameFill = 0;
                } else {
                    // 当前缓冲区不够填满编码器的输入帧
                    int count = audioInShortBuffer.remaining();
                    audioInShortBuffer.get(pcmFrame, frameFill, count);
                    frameFill += count;
                }

                // 满足下列判断可以进行编码：缓冲区被填满，获得了最终数据
                if (frameFill != 0 && seq >= 0) {
                    continue;
                }

                // 缓冲区已满，进行编码
                totalSamples += pcmFrame.length;
                long begin, end;
                byte[] frame;
                begin = System.nanoTime();
                frame = encoder.a(pcmFrame);
                end = System.nanoTime();
                encodeNanos += (end - begin);
                encodedBuffer.put(frame);
                // 擦除输入缓冲区上一次的数据
                Arrays.fill(pcmFrame, (short)0);
            }
        }

        if (seq < 0) {
            logStats();
        }
        int outputLength = encodedBuffer.position();

        Logger.debug("AudioSpeexEncoder", "size before encode = " + length + " size after code = " + outputLength);

        if (outputLength > 0) {
            // copyOf trims the result to outputLength, so the caller gets its own array and not
            // encodedBuffer's backing store, which the next call rewrites.
            byte[] encoded = Arrays.copyOf(encodedBuffer.array(), outputLength);
            return encoded;
        } else {
            return null;
        }
    }

    void logStats() {
        double duration = (double)totalSamples/16000;
        // Adding 0.5 keeps the divisor above zero, so a request with no samples logs 0 instead of
        // NaN. Otherwise the result is milliseconds of encoding per second of audio: 16000 samples
        // in 3,000,000 ns give about 3.0.
        double costPerSec = (double)encodeNanos/(1000000.0 * duration + 0.5);
        Logger.info("AudioSpeexEncoder",
                "total encode" + totalSamples + " shorts" +
                        " total cost=" + encodeNanos + "ns");
        Logger.info("AudioSpeexEncoder", "costPerSec=" + costPerSec);
    }
}
