/*
 * Reads an HTTP entity fully into memory in 1 KB chunks and decodes the bytes as a String in the
 * given charset. An optional listener is told the declared length and the running total after each
 * chunk, then once more with done set to true.
 */
package com.belmelia.plugin.search.http.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 从httpEntity读取数据
 */
public class EntityReader {

    public Object readEntity(HttpEntity entity, ProgressListener listener, String charset) throws IOException {
        if (entity == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        int count = 0;

        long total = 0;

        // The declared length can be negative when unknown; it is passed to the listener as given.
        long contentLength = entity.getContentLength();
        InputStream in = entity.getContent();
        try {
        while ((count = in.read(buf)) != -1) {
            baos.write(buf, 0, count);
            total += count;

            if (listener != null) {
                listener.onProgress(contentLength, total, false);
            }
        }
        } finally {
            // Closing in finally releases the stream even when a read throws.
            in.close();
        }

        if (listener != null) {
            listener.onProgress(contentLength, total, true);
        }

        byte[] data = baos.toByteArray();

        baos.close();

        return new String(data, charset);
    }
}
