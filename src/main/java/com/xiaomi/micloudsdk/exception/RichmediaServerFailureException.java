/*
 * Exception for a rich media server failure that can carry an integer error code next to its
 * cause.
 */
package com.xiaomi.micloudsdk.exception;

public class RichmediaServerFailureException  extends Exception {
    /**
     * Stays 0 unless the constructor taking both a throwable and a code is used.
     */
    private int errorCode;

    
    
    public int getErrorCode() {
        return errorCode;
    }

    public RichmediaServerFailureException() {
        super();
    }

    public RichmediaServerFailureException(String detailMessage) {

        super(detailMessage);
    }

    public RichmediaServerFailureException(Throwable throwable) {
        super(throwable);

    }

    public RichmediaServerFailureException(Throwable throwable, int errorCode) {
        super(throwable);
        this.errorCode = errorCode;
    }
}
