/*
 * Deprecated subclass in the old package whose private constructor means instances come only from
 * newInstance, wrapping the client that initClient prepares.
 */
package com.xiaomi.micloudsdk;

import org.apache.http.client.HttpClient;

@Deprecated
public class CloudHttpClient extends com.xiaomi.micloudsdk.request.CloudHttpClient {
    private CloudHttpClient(HttpClient client) {
        super(client);
    }

    public static CloudHttpClient newInstance() {
        return new CloudHttpClient(com.xiaomi.micloudsdk.request.CloudHttpClient.initClient());
    }
}
