/*
 * A checked exception that carries only a message, with no code or cause of its own.
 */
package com.xiaomi.micloudsdk.exception;

/** The file to upload is larger than the server takes (code 80004). */
public class FileTooLargeException extends Exception {
    public FileTooLargeException(String message) {
        super(message);
    }
}
