/*
 * Carries the status of a refused cloud request in three fields. statusCode is fixed at
 * construction. code holds the server's own code and equals statusCode unless the three-argument
 * constructor replaces it. retryTime starts at 0, and the connection constructor fills it from the
 * Retry-After header. isMiCloudServerException lets callers check whether an HTTP status is one
 * the server uses for its own errors.
 */
package com.xiaomi.micloudsdk.exception;

import java.net.HttpURLConnection;

/** The cloud server refused a request with one of its own status codes. */
public class CloudServerException extends Exception {
    public final int statusCode;
    public int code;
    /** Seconds the server asks the client to wait before retrying (Retry-After), 0 when none. */
    public int retryTime;

    public CloudServerException(int statusCode) {
        super("cloud server error " + statusCode);
        this.statusCode = statusCode;
        this.code = statusCode;
    }

    public CloudServerException(int statusCode, HttpURLConnection conn) {
        this(statusCode);
        if (conn != null) {
            String retryAfter = conn.getHeaderField("Retry-After");
            if (retryAfter != null) {
                try {
                    // Only a whole number of seconds is taken, so a header of " 120 " gives 120
                    // after trimming. The HTTP-date form of Retry-After fails to parse and leaves
                    // 0.
                    retryTime = Integer.parseInt(retryAfter.trim());
                } catch (NumberFormatException ignored) {
                    retryTime = 0;
                }
            }
        }
    }

    public CloudServerException(int statusCode, int code, int retryTime) {
        this(statusCode);
        this.code = code;
        this.retryTime = retryTime;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The HTTP codes with which the cloud server reports its own errors. */
    public static boolean isMiCloudServerException(int code) {
        return code == 400 || code == 401 || code == 403 || code == 406 || code == 500 || code == 503;
    }
}
