/*
 * Wraps an Apache HttpClient given by a subclass constructor. initClient builds a default client
 * whose connect and socket timeouts are both 30 seconds.
 */
package com.xiaomi.micloudsdk.request;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** The HTTP client of the cloud requests. */
public class CloudHttpClient {
    static final int TIMEOUT_MS = 30000;
    protected final HttpClient mClient;

    protected CloudHttpClient(HttpClient client) {
        mClient = client;
    }

    public static HttpClient initClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        // The socket timeout limits each wait for data, not the whole exchange, so a slow but
        // steady answer can run past 30 seconds.
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }
}
