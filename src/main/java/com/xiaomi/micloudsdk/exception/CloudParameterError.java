/*
 * A checked exception carrying only a message; unlike CipherException it takes no cause.
 */
package com.xiaomi.micloudsdk.exception;

/** The server found a parameter of the request wrong (code 10008). */
public class CloudParameterError extends Exception {
    public CloudParameterError(String message) {
        super(message);
    }
}
