/*
 * Runs Sphinxbase voice activity detection over little-endian 16-bit PCM at 16 kHz and forwards
 * only the audio the detector returns, renumbered in packets of at most 3200 bytes. startRequest
 * initialises the native detector with vadConfig and sizes the buffers; if that fails, the stage
 * passes audio through. processAudio gathers input into blocks of eight detector frames and calls
 * runVad for each block. runVad decides from the detector output whether speech has begun or ended
 * and calls feedBuffer to send audio and, at the end, a closing packet with a negative seq. Once
 * endOfSpeech is set, all later input is dropped.
 */
package com.qihoo.speechrecognition;

import com.qihoo.speechrecognition.QihooRecognitionService.RecognitionCallback;
import com.qihoo.sphinxbaseVad.SphinxbaseVader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.UUID;

public class AudioSphinxVader extends AudioProcessor {

    // startrequest 将置为true
    private boolean vadEnabled = false;
    /**
     * Copied from RequestOptions.usedEndPoint. When true, runVad ends the request on its own after
     * long silence or when no speech arrives.
     */
    private boolean usedEndPoint = false;

    private SphinxbaseVader sphinxVader = null;
    private short[] speechBuffer;
    /**
     * Samples per VAD call, eight detector frames. speechBuffer has this length and bufferOffset
     * counts how much of it is filled.
     */
    private int frameSamples = 0;
    private int bufferOffset = 0;
    /**
     * Receives the samples the detector keeps. Its length vaderOutlen comes from getOutputSize()
     * in startRequest.
     */
    private short[] vaderOutputBuffer;
    private int vaderOutlen = 0;
    private int samplesPerFrame = 0;
    /**
     * Holds one outgoing packet: 3200 bytes is 1600 samples, or 0.1 s at 16 kHz. The same array is
     * passed for every packet, so its bytes change with the next one.
     */
    private byte[] remainShort=new byte[3200];

    private boolean speechDetected;
    private boolean endOfSpeech;
    private int silenceDuration;
    private int maxSilenceMs;
    private int noSpeechDuration;
    private int noSpeechLimit;
    private RecognitionCallback callback;
    private long totalSamples;
    private long vadNanos;
    /**
     * Counts the packets this stage has sent in the current request, independent of the incoming
     * seq. startRequest, reset and release set it back to 0.
     */
    int seqNumber;
    int pendingSeq;
    String vadConfig;


    public AudioSphinxVader(RecognitionCallback callback){
        pendingSeq = 0;
        speechDetected = false;
        endOfSpeech = false;
        silenceDuration = 0;
        // Both limits are compared with sample counts. At 16 kHz, 11200 samples is 0.7 s of
        // silence after speech and 48000 samples is 3 s without any speech.
        maxSilenceMs = 11200;
        noSpeechDuration = 0;
        noSpeechLimit = 48000;
        seqNumber = 0;
        totalSamples = 0;
        vadNanos = 0;

        vadConfig = "{\"min_noise\":20,\"delta_speech\":17,\"delta_sil\":10,\"leader\":5,\"trailer\":15,\"sil_onset\":12,\"adapt_rate\":0.0}";
        this.callback = callback;
        sphinxVader = new SphinxbaseVader();
    }

    @Override
    void reset() {
        Logger.debug("AudioSphinxVader","reset");
        seqNumber = 0;
        // With vadEnabled false, audio reaching this stage before the next successful startRequest
        // passes through unchanged.
        vadEnabled = false;

        // 重置 VAD 模块，结束上路语音
        sphinxVader.reset();
        super.reset();
    }

    /**
     * Sends the buffer's remaining bytes downstream in packets of up to 3200 bytes, numbered from
     * seqNumber + 1. With donotDelay it then sends an empty packet whose seq is the next number
     * negated (after packets 1 to 5 it sends -6) and logs timing. Without donotDelay the request
     * stays open.
     */
    void feedBuffer(ByteBuffer buffer, boolean donotDelay) {
        //按每包最多3200字节依次发送buffer中的数据，donotDelay时最后再发送结束包
        while(true) {
            if (buffer.remaining() <= 0) {
                if(donotDelay) {
                    seqNumber++;
                    seqNumber = -seqNumber;
                    Logger.debug("AudioSphinxVader", "send buffer seq is:" + seqNumber);
                    //发送最后一个发送包并结束请求
                    AudioSphinxVader.super.processAudio(null, 0, seqNumber);
                }
                if (donotDelay) {
                    double duration = (double)totalSamples/16000;
                    double costPerSec = (double)vadNanos/(1000000.0 * duration);
                    Logger.info("AudioSphinxVader",
                            "total vad process " + totalSamples + " shorts" +
                                    " total cost=" + vadNanos + "ns");
                    Logger.info("AudioSphinxVader", "costPerSec=" + costPerSec);

                }
                return;
            }
            else {
                int sendLen;
                if (buffer.remaining() > 3200) {
                    sendLen = 3200;
                } else {
                    sendLen = buffer.remaining();
                }
                // 拷贝数据
                buffer.get(remainShort, 0, sendLen);

                // 传递到下一阶段
                seqNumber++;
                Logger.debug("AudioSphinxVader", "send buffer seq is:" + seqNumber+"length is"+sendLen);
                AudioSphinxVader.super.processAudio(remainShort, sendLen, seqNumber);
            }
        }
    }


    @Override
    void startRequest(UUID id, RequestOptions options) {
        Logger.debug("AudioSphinxVader","startNewRequest");
        vadNanos = 0;
        totalSamples = 0;
        endOfSpeech=false;
        // 重置 VAD 模块，开始新路语音
        sphinxVader.reset();
        // A result of -1 means init failed; vadEnabled then stays false and processAudio forwards
        // audio unchanged for this request.
        if (-1 != sphinxVader.init(vadConfig, 16000)) {

            // 启动新请求
            usedEndPoint = options.usedEndPoint;
            Logger.info("AudioSphinxVader", "bUsedEndPoint=" + options.usedEndPoint);
            vadEnabled = true;
            // 重置 VAD 状态机
            seqNumber = 0;
            speechDetected = false;
            silenceDuration = 0;
            noSpeechDuration = 0;

            // 初始化输入、输出缓冲区
            samplesPerFrame = sphinxVader.getSamplesPerFrame();
            frameSamples = samplesPerFrame*8;
            speechBuffer = new short[samplesPerFrame * 8];
            bufferOffset = 0;
            vaderOutlen = sphinxVader.getOutputSize();
            vaderOutputBuffer = new short[vaderOutlen];

            Logger.debug("AudioSphinxVader", "sphinx vad spf=" + samplesPerFrame);
        } else {
            Logger.error("AudioSphinxVader", "SphinxbaseVader init failure! this request not use vad!");
            vadEnabled = false;
        }
        super.startRequest(id, options);
    }

    @Override
    void processAudio(byte[] audio, int length, int seq) {
        Logger.debug("AudioSphinxVader","receive buffer length is:"+length+",seq is:"+seq);
        if (!vadEnabled) {
            // VAD 模块未正确启用，直接通过
            super.processAudio(audio, length, seq);
        } else {
            // 已判定语音结束，丢弃后续数据
            if(endOfSpeech) {
                return;
            }
            // 取得音频数据的 ShortBuffer
            ShortBuffer audioInShortBuffer = ByteBuffer.wrap(audio, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            boolean bend = seq < 0;
            if (!bend) {
                while (audioInShortBuffer.remaining() > 0) {
                    if (audioInShortBuffer.remaining() >= frameSamples - bufferOffset) {
                        // 当前缓冲区能够填满sphinxbase的输入帧
                        audioInShortBuffer.get(speechBuffer, bufferOffset, frameSamples - bufferOffset);

                        // 调用 VAD 得到结果
                        bufferOffset = 0;
                        runVad(bend);

                    } else {
                        // 当前缓冲区不够填满sphinxbase的输入帧
                        int count = audioInShortBuffer.remaining();
                        audioInShortBuffer.get(speechBuffer, bufferOffset, audioInShortBuffer.remaining());
                        bufferOffset += count;
                    }
                }
            } else {
                // On the final packet full blocks are still run as non-final. Only after the input
                // is used up does runVad(true) handle the leftover bufferOffset samples and close
                // the request.
                while (true) {
                    if (audioInShortBuffer.remaining() > 0) {
                        // 当前缓冲区能够填满sphinxbase的输入帧
                        if (audioInShortBuffer.remaining() >= frameSamples - bufferOffset) {
                            audioInShortBuffer.get(speechBuffer, bufferOffset, frameSamples - bufferOffset);
                            bufferOffset = 0;
                            // 调用 VAD 得到结果
                            runVad(false);
                        } else {
                            // 当前缓冲区不够填满sphinxbase的输入帧
                            int count = audioInShortBuffer.remaining();
                            audioInShortBuffer.get(speechBuffer, bufferOffset, count);
                            bufferOffset += count;
                        }
                    } else {
                        runVad(true);

                        // 这个状态下此语音处理器已经无效
                        // 重置 VAD 模块
                        sphinxVader.reset();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Feeds one block to the detector and acts on what comes back. With donotDelay only the
     * bufferOffset samples already gathered are passed, and the detector is told this is the end.
     * Every path returns false, and the callers ignore the value.
     */
    boolean runVad(boolean donotDelay){
        Integer inlen=new Integer(0);
        Integer outlen = new Integer(0);
        // 结束时只处理缓冲区中已有的数据
        int internalInlen=donotDelay? bufferOffset:frameSamples;
        Logger.debug("AudioSphinxVader", "sphinxbaseVad(beforVadBufferLen:"+frameSamples+"beforVadBufferOffset:"+bufferOffset+
                "inlen:"+internalInlen+",outlen:"+vaderOutlen+",bend="+donotDelay+")");
        long startTicks = System.nanoTime();
        sphinxVader.process(speechBuffer,internalInlen, inlen,vaderOutputBuffer, vaderOutlen,outlen,donotDelay?1:0);
        long endTicks = System.nanoTime();
        vadNanos += (endTicks - startTicks);
        totalSamples += internalInlen;
        // A negative outlen counts as no output. The nlen samples are copied into a little-endian
        // byte buffer ready for feedBuffer.
        int nlen = outlen.intValue()>0?outlen.intValue():0;
        ByteBuffer outputAudioBuffer;
        outputAudioBuffer= ByteBuffer.allocate(nlen*2).order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer vadOutputByteBuffer = outputAudioBuffer.asShortBuffer();
        vadOutputByteBuffer.put(vaderOutputBuffer, 0, nlen);
        if(this.usedEndPoint){
            // Before any speech, input samples are counted. Past 48000 (3 s) the request fails
            // with error 6, and endOfSpeech stops further input.
            if(!this.speechDetected){
                noSpeechDuration += internalInlen;
                if(noSpeechDuration > this.noSpeechLimit){
                    Logger.info("AudioSphinxVader", "used end point and no speech more than "+noSpeechDuration);
                    this.callback.onError(this.requestId, 6);
                    this.endOfSpeech = true;
                    return false;
                }
            }

            boolean vadEndPoint = false;
            // A block with no detector output after speech has been seen counts as silence toward
            // the endpoint.
            if(nlen <= 0 && this.speechDetected && !donotDelay && !this.endOfSpeech){
                vadEndPoint = true;
            }

            // At the end of input, if speech was seen, the output is flushed with the closing
            // packet. If not, only error 6 is raised and no closing packet goes downstream.
            if(donotDelay){
                Logger.info("AudioSphinxVader", "user endpoint");
                if(this.speechDetected){
                    feedBuffer(outputAudioBuffer, true);
                    return false;
                }else{
                    this.callback.onError(requestId, 6);
                }
            }else{
                if(vadEndPoint){
                    this.silenceDuration += internalInlen;
                    Logger.info("AudioSphinxVader", "EndPointDuration="+this.silenceDuration);
                    // If blocks were 1600 samples, eight silent blocks would reach 12800 > 11200
                    // and end the request here: onEndOfSpeech is called, then the output is
                    // flushed with the closing packet.
                    if(this.silenceDuration > this.maxSilenceMs){
                        Logger.info("AudioSphinxVader", "vader endpoint");
                        Logger.info("AudioSphinxVader", "vader call onEndOfSpeech!");
                        this.callback.onEndOfSpeech(requestId);

                        feedBuffer(outputAudioBuffer, true);
                        this.endOfSpeech = true;
                        return false;
                    }
                }else{
                    // Any detector output marks speech, restarts the silence count and is
                    // forwarded without closing the request.
                    if(!this.endOfSpeech && nlen > 0){
                        Logger.debug("AudioSphinxVader", "speech!");
                        this.speechDetected = true;
                        this.silenceDuration = 0;

                        feedBuffer(outputAudioBuffer, false);
                        return false;
                    }
                }
            }


        }else{
            // Without endpointing, output is forwarded as it comes and the request closes only on
            // the final call. With speech, the closing packet is sent even if there is no output
            // left; without speech, error 6 is raised.
            if(nlen > 0){
                Logger.debug("AudioSphinxVader", "speech!");
                this.speechDetected = true;
                this.silenceDuration = 0;
                feedBuffer(outputAudioBuffer, donotDelay);
            } else if(this.speechDetected && donotDelay) {
                feedBuffer(outputAudioBuffer, donotDelay);
            }
            if(donotDelay && !this.speechDetected){
                Logger.debug("AudioSphinxVader", "no speech,this data has been discard!");
                this.callback.onError(requestId, 6);
                return false;
            }
        }
        return false;
    }

    @Override
    void release() {
        Logger.debug("AudioSphinxVader","release");
        seqNumber = 0;
        vadEnabled = false;
        sphinxVader.reset();
        Logger.debug("AudioSphinxVader", "finish release");
        super.release();
    }

}
