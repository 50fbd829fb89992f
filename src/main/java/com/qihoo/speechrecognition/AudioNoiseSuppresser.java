/*
 * Removes noise from little-endian 16-bit PCM at 16 kHz as one stage of an AudioProcessor chain.
 * processAudio cuts each packet into frames of the native suppressor's frame size and keeps an
 * unfinished frame in inputFrame between calls. Each full frame goes through NoiseSuppression, and
 * the result is passed on with the same seq through the superclass. A negative seq marks the last
 * packet: the partly filled frame is then processed with its zeroed tail, and timing is logged. If
 * the native module cannot be created or initialised, packets pass through untouched.
 */
package com.qihoo.speechrecognition;

import com.qihoo.denoise.NoiseSuppression;
import com.qihoo.speechrecognition.QihooRecognitionService.RecognitionCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * 降噪器，继承 AudioProcessor
 * 将语音数据流以 16KHZ 采样率、16bit 16位采样精度传入。
 * 输出降噪之后的数据流，格式未变
 */
class AudioNoiseSuppresser extends AudioProcessor {

    private NoiseSuppression noiseSuppression;
    /**
     * Set only after create and init both succeed. When false, the stage forwards audio as is and
     * noiseSuppression is null.
     */
    private boolean enabled = false;
    private short[] inputFrame;
    private short[] outputFrame;
    private int frameSize;
    /**
     * Number of samples already copied into inputFrame for the frame being built, where 0 means
     * the next sample starts a new frame. reset() clears it, but startRequest() does not.
     */
    private int fillCount;

    private long shortsProcessed = 0;
    private long processNanos = 0;

    public AudioNoiseSuppresser(RecognitionCallback callback) {
        noiseSuppression = new NoiseSuppression();
        // 初始化降噪算法
        if (!noiseSuppression.create()) {
            enabled = false;
            noiseSuppression = null;
            return;
        }

        // On failure the native instance is freed before the reference is dropped, so release()
        // sees null and skips free().
        if (!noiseSuppression.init(16000)) {
            enabled = false;
            noiseSuppression.free();
            noiseSuppression = null;
            return;
        }

        // 设置降噪等级
        noiseSuppression.setPolicy(1);
        enabled = true;

        frameSize = noiseSuppression.getFrameSize();
        Logger.info("AudioNoiseSuppresser", "mFrameSize=" + frameSize);
        inputFrame = new short[frameSize];
        outputFrame = new short[frameSize];
    }

    @Override
    void reset() {
        fillCount = 0;
        super.reset();
    }

    @Override
    void startRequest(UUID id, RequestOptions options) {
        // 开始一路新的语音
        Logger.info("AudioNoiseSuppresser", "start new request!");
        processNanos = 0;
        shortsProcessed = 0;
        super.startRequest(id, options);
    }

    // 处理音频数据，传入的数据是按照short的数据编码规则的byte数组，数组越界的情况要处理
    @Override
    void processAudio(byte[] audio, int length, int seq) {
        if (!enabled) {
            // 降噪器未正确启用，直接通过
            super.processAudio(audio, length, seq);
        } else {
            // Output can exceed input by up to one frame, because samples carried from the last
            // call complete a frame here. With a frame of 160, 100 carried samples and 200 bytes
            // in, 60 samples finish one frame and 320 bytes go out, which fits the 320 + 200
            // capacity.
            ByteBuffer audioOutByteBuffer = ByteBuffer.allocate(frameSize * 2 + length).order(ByteOrder.LITTLE_ENDIAN);
            ShortBuffer audioOutShortBuffer = audioOutByteBuffer.asShortBuffer();
            audioOutShortBuffer.clear();
            // 有音频数据
            if (length > 0) {
                // 取得音频数据的 ShortBuffer
                ShortBuffer audioInShortBuffer = ByteBuffer.wrap(audio, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                Logger.debug("AudioNoiseSuppresser", "length of audioInShort.remaining() = " + audioInShortBuffer.remaining());
                while (audioInShortBuffer.remaining() > 0) {
                    if (audioInShortBuffer.remaining() >= frameSize - fillCount) {
                        // 当前缓冲区能够填满降噪器的输入帧
                        audioInShortBuffer.get(inputFrame, fillCount, frameSize - fillCount);
                        fillCount = 0;
                    } else {
                        // 当前缓冲区不够填满降噪器的输入帧
                        int count = audioInShortBuffer.remaining();
                        audioInShortBuffer.get(inputFrame, fillCount, count);
                        fillCount += count;
                    }

                    // 满足下列判断可以进行降噪：缓冲区被填满，获得了最终数据
                    if (fillCount != 0 && seq >= 0) {
                        continue;
                    }

                    // 缓冲区已满，进行降噪处理
                    long begin, end;
                    begin = System.nanoTime();
                    noiseSuppression.process(inputFrame, outputFrame);
                    end = System.nanoTime();
                    processNanos += (end - begin);
                    shortsProcessed += inputFrame.length;
                    // 复制缓冲区数据到输出缓冲区
                    audioOutShortBuffer.put(outputFrame, 0, outputFrame.length);
                    // 擦除输入缓冲区上一次的数据
                    Arrays.fill(inputFrame, (short)0);
                }
            }

            if (seq < 0) {
                // Dividing by 16000 turns the sample count into seconds, and costPerSec is
                // milliseconds of processing per second of audio: 32000 shorts (2 s) taking
                // 10,000,000 ns give 5.0. With no samples the double division yields NaN or
                // Infinity, not an exception.
                double duration = (double)shortsProcessed/16000;
                double costPerSec = (double)processNanos/(1000000.0 * duration);
                Logger.info("AudioNoiseSuppresser",
                        "total ns process " + shortsProcessed + " shorts" +
                                " total cost=" + processNanos + "ns");
                Logger.info("AudioNoiseSuppresser", "costPerSec=" + costPerSec);
            }
            // position() counts the shorts written through the short view, so doubling it gives
            // the byte length to forward from the backing array.
            int outputLength = audioOutShortBuffer.position() * 2;
            Logger.info("AudioNoiseSuppresser", "seq=" + seq + " after ns len=" + outputLength);
            super.processAudio(audioOutByteBuffer.array(), outputLength, seq);
        }
    }

    @Override
    void release() {
        // 释放降噪模块
        if (noiseSuppression != null) {
            noiseSuppression.free();
        }
        super.release();
    }
}
