/*
 * Runtime exception that carries an integer result code along with the message and cause. Every
 * constructor ends in the three-argument one, so the code field is always set.
 */
package com.drariro.kit.lock;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class DrariRoRuntimeException extends RuntimeException {

    private final int code;

    public DrariRoRuntimeException(int code, @NonNull String message) {
        this(code, message, null);
    }

    public int getCode() {
        return code;
    }

    public DrariRoRuntimeException(int code, String message, Throwable throwable) {
        super(message, throwable);
        this.code = code;
    }

    public DrariRoRuntimeException(int code, Throwable throwable) {
        this(code, null, throwable);
    }

    public DrariRoRuntimeException(@NonNull String message) {
        // No code is given here, so getCode() returns 0 for an exception built from a message
        // alone.
        this(0, message, null);
    }
}
