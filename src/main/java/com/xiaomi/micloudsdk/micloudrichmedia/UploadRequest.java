/*
 * Base for upload requests. It holds the entity to send and sets the shared multipart constants,
 * the POST method, and connection flags for writing a request body.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import com.xiaomi.micloudsdk.exception.CloudServerException;

import java.net.HttpURLConnection;

abstract class UploadRequest extends Request {

    /**
     * Parts are delimited by two hyphens plus this boundary; the closing boundary adds two more
     * hyphens after it.
     */
    protected static final String BOUNDARY = "*****";

    protected static final String LINE_END = "\r\n";

    protected static final String TWO_HYPHENS = "--";

    protected UploadEntity mFile;

    UploadRequest(UploadEntity entity) {
        if (null == entity) {
            throw new IllegalArgumentException("The file should not be null");
        }

        mFile = entity;
    }

    @Override
    protected HttpURLConnection getConn(String baseUrl, String serviceToken, int redirectCount) throws CloudServerException {
        HttpURLConnection conn = super.getConn(baseUrl, serviceToken, redirectCount);

        if (null != conn) {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The connection does not follow redirects by itself.
            conn.setInstanceFollowRedirects(false);
        }

        return conn;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }
}
