/*
 * Options set before a new request; usedEndPoint turns on endpointing in AudioSphinxVader.
 */
package com.qihoo.speechrecognition;

public class RequestOptions{
    // 开始一路新语音前调用去设置选项
    public boolean usedEndPoint = false;

    public RequestOptions() {

    }
}
