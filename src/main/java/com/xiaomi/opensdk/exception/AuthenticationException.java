/*
 * Signals an authentication failure; its text always starts with the class name and a fixed label.
 */
package com.xiaomi.opensdk.exception;

import android.text.TextUtils;

public class AuthenticationException extends Exception {
    private static final long serialVersionUID = 1;

    public AuthenticationException() {
    }

    public AuthenticationException(String error) {
        super(error);
    }

    @Override
    public String toString() {
        // A null or empty message gives only the label; otherwise the message follows after a
        // comma.
        if (TextUtils.isEmpty(getMessage())) {
            return getClass().getSimpleName() + ": 鉴权失败";
        }
        return getClass().getSimpleName() + ": 鉴权失败, " + getMessage();
    }
}
