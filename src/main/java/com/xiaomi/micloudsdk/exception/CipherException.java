/*
 * A checked wrapper that keeps the underlying encrypt or decrypt failure as its cause.
 */
package com.xiaomi.micloudsdk.exception;

/** Encrypting or decrypting a request failed. */
public class CipherException extends Exception {
    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
