/*
 * Checked exception that only wraps a cause and adds no message of its own.
 */
package com.xiaomi.opensdk.exception;

public class TransferStopByCallerException extends Exception {
    public TransferStopByCallerException(Throwable cause) {
        super(cause);
    }
}
