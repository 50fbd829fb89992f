package com.belmelia.plugin.search.utils;

import com.belmelia.plugin.search.http.RetryHandler;
import com.belmelia.plugin.search.http.RetryingClient;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

/**
 * 请求一个返回JSON的地址
 */
public class JsonRequest {

    /**
     * The JSON text the address answers, read as UTF-8, or null when it cannot be had after two
     * retries.
     */
    public Object request(String url) {
        DefaultHttpClient client = new DefaultHttpClient();
        client.setHttpRequestRetryHandler(new RetryHandler(2));
        try {
            return new RetryingClient(client, new BasicHttpContext(), "utf-8").execute(new HttpGet(url));
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
