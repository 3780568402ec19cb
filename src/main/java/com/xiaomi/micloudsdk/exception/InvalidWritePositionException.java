/*
 * A checked exception that carries only a message, with no status code or cause attached.
 */
package com.xiaomi.micloudsdk.exception;

/** The server cannot write the chunk at the offset sent (code 80003). */
public class InvalidWritePositionException extends Exception {
    public InvalidWritePositionException(String message) {
        super(message);
    }
}
