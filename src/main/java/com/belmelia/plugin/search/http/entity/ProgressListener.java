/*
 * Receives read progress: the expected size, the bytes read so far, and whether reading has
 * finished.
 */
package com.belmelia.plugin.search.http.entity;

public interface ProgressListener {
    void onProgress(long max, long length, boolean done);
}
