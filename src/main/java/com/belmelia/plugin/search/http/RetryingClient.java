/*
 * Runs a request through a client and returns the response body as a String, read by EntityReader
 * in the configured charset. Each failure, including runtime exceptions wrapped as IOException, is
 * handed to the client's own retry handler together with the shared context, and the loop repeats
 * until that handler says no. The attempt counter is a field, so it keeps growing across calls on
 * the same instance.
 */
package com.belmelia.plugin.search.http;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

import com.belmelia.plugin.search.http.entity.EntityReader;

/**
 * 封装httpClient来支持重试
 */
public class RetryingClient {
    private final AbstractHttpClient client;
    private final HttpContext context;
    private final EntityReader reader = new EntityReader();
    /**
     * Incremented before each call to the retry handler, so the first failure reports count 1.
     */
    private int retryCount = 0;

    private String charset;

    public RetryingClient(AbstractHttpClient client, HttpContext context, String charset) {
        this.client = client;
        this.context = context;
        this.charset = charset;
    }

    private Object executeWithRetry(HttpUriRequest request) throws IOException {

        HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
        boolean retry = true;
        IOException cause = null;
        while (retry) {
            try {
                HttpResponse response = client.execute(request, context);
                // A successful execute returns at once; a null entity yields null.
                return reader.readEntity(response.getEntity(), null, charset);
            } catch (UnknownHostException e) {
                cause = e;
                retry = retryHandler.retryRequest(cause, ++retryCount, context);
            } catch (IOException e) {
                cause = e;
                retry = retryHandler.retryRequest(cause, ++retryCount, context);
            } catch (NullPointerException e) {
                // an NPE from HttpClient is treated as an I/O failure
                cause = new IOException("NPE in HttpClient" + e.getMessage());
                retry = retryHandler.retryRequest(cause, ++retryCount, context);
            } catch (Exception e) {
                // Any other exception is wrapped so that the retry handler, which only accepts
                // IOException, can judge it.
                cause = new IOException("Exception" + e.getMessage());
                retry = retryHandler.retryRequest(cause, ++retryCount, context);
            }
        }
        // The loop only ends after a failure has set cause, so the message-only exception is
        // reached only if that no longer holds.
        if(cause != null) {
            throw cause;
        } else {
            throw new IOException("未知网络错误");
        }
    }

    /**
     * Only the first request is run; an empty array throws outside the try. Failures are printed
     * and turn into a null result.
     */
    public Object execute(HttpUriRequest... requests) {
        try {
            return executeWithRetry(requests[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
