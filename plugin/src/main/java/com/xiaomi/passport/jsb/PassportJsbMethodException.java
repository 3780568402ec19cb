/*
 * The code becomes the "code" field of the bridge's error answer, and the message becomes the
 * "message" field.
 */
package com.xiaomi.passport.jsb;

/** A bridge method refused its call: a code for the page and why. */
public class PassportJsbMethodException extends Exception {
    public final int code;

    public PassportJsbMethodException(int code, String message) {
        super(message);
        this.code = code;
    }
}
