/*
 * Decides whether a failed request is retried and pauses between attempts. A request is dropped
 * once the attempt count passes the limit or the error belongs to the non-retryable set; otherwise
 * the default answer is to retry. A second check then refuses POST requests and any request the
 * context does not hold. RetryingClient reads this handler from the client and calls it after each
 * failure, passing the running attempt count.
 */
package com.belmelia.plugin.search.http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class RetryHandler implements HttpRequestRetryHandler {

    // the number of times a method will be retried
    private final int maxRetries;

    /**
     * Matched by exact class with contains, so subclasses of these types do not match this set.
     */
    private static HashSet<Class<?>> retryableExceptions = new HashSet<Class<?>>();
    /**
     * Matched with isInstance through isInList, so subclasses also count; SocketTimeoutException,
     * for example, is an InterruptedIOException and is never retried.
     */
    private static HashSet<Class<?>> nonRetryableExceptions = new HashSet<Class<?>>();

    static {

        retryableExceptions.add(NoHttpResponseException.class);
        retryableExceptions.add(UnknownHostException.class);
        retryableExceptions.add(SocketException.class);

        nonRetryableExceptions.add(InterruptedIOException.class);
        nonRetryableExceptions.add(SSLHandshakeException.class);
    }

    public RetryHandler(int maxRetries) {

        this.maxRetries = maxRetries;
    }

    private static boolean isInList(HashSet<Class<?>> list, Throwable error) {
        for (Class<?> cls : list) {
            if (cls.isInstance(error)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {

        Object currentReq = context.getAttribute(ExecutionContext.HTTP_REQUEST);

        Boolean b = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
        // A missing attribute counts as not sent.
        boolean sent = (b != null && b.booleanValue());

        boolean retry = true;

        // With maxRetries 3, attempt counts 1 to 3 may retry and count 4 stops. Errors that match
        // no branch keep retry true, so the !sent branch yields the same result as the default.
        if (executionCount > maxRetries) {
            // Do not retry if over max retry count
            retry = false;
        }  else if (isInList(nonRetryableExceptions, exception)) {
            // immediately cancel retry if the error is nonRetryableExceptions
            retry = false;
        }  else if (retryableExceptions.contains(exception.getClass())) {
            // immediately retry if error is retryableException
            retry = true;
        } else if (!sent) {
            // for connection failure(not conn reset), always retry
            retry = true;
        }

        /**
         * 此处还需要再完善一下，放行些除post以外的异常
         */
        if (retry) {
            // never retry POST
            HttpUriRequest request = (HttpUriRequest) currentReq;
            // The request comes from the context, so an absent HTTP_REQUEST attribute also ends
            // retries.
            retry = (request != null && !"POST".equals(request.getMethod()));
        }

        // The one-second sleep runs on the calling thread, blocking it before the next attempt.
        if (retry) {
            // retry pause 1 second
            SystemClock.sleep(1000);
        } else {
            exception.printStackTrace();
        }

        return retry;
    }
}
