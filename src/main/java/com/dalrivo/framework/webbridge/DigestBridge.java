/*
 * Exposes MD5 hashing to page script: each md5 overload turns the input string into bytes, digests
 * them and passes the 16-byte result to toHex, returning null instead of throwing on any failure.
 */
package com.dalrivo.framework.webbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.security.MessageDigest;

/**
 * 提供Java的摘要算法的接口。
 */
@SuppressWarnings("unused")
class DigestBridge {

    private final WebView webView;

    DigestBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * Writes each byte as two lowercase hex digits, padding values below 0x10 with a zero; byte -5
     * masks to 0xFB and gives "fb", byte 10 gives "0a", so 16 digest bytes always yield 32
     * characters.
     */
    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length << 1);
        for (int i = 0; i < bytes.length; i++) {
            byte aByte = bytes[i];
            if ((aByte & 0xFF) < 0x10) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(aByte & 0xFF));
        }
        return builder.toString();
    }

    /**
     * MD5摘要算法。
     *
     * @param input 输入值
     * @return 返回处理后的结果。
     */
    @JavascriptInterface
    public static String md5(String input) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset; a null input throws and yields null.
            byte[] digested = instance.digest(input.getBytes());
            return toHex(digested);
        } catch (Exception e) {
            return null;
        }
    }

    @JavascriptInterface
    public static String md5(String input, String charset) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // An unknown charset name throws, so the caller gets null.
            byte[] digested = instance.digest(input.getBytes(charset));
            return toHex(digested);
        } catch (Exception e) {
            return null;
        }
    }


}
