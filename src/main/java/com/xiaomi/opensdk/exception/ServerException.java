/*
 * Reports a failed server call, optionally with a numeric status code kept beside the message.
 */
package com.xiaomi.opensdk.exception;

public class ServerException extends Exception {

    /**
     * Stays 0 unless the (int, String) constructor sets it.
     */
    private int statusCode;

    public ServerException() {
    }

    /**
     * True for 400, 401, 403, 406 and any 5xx status, since 503 / 100 is 5 in integer division;
     * 404 or 499 give false.
     */
    public static boolean isOpenServerException(int status) {
        if (status == 400 || status == 401 || status == 403 || status == 406 || status / 100 == 5) {
            return true;
        }
        return false;
    }

    public ServerException(String detailMessage) {
        super(detailMessage);
    }

    public ServerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ServerException(Throwable throwable) {
        super(throwable);
    }

    public ServerException(int statusCode, String statusMessage) {
        this(statusMessage);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
