/*
 * Base for bridge methods: PassportJsbWebView registers each one under getName, calls invoke with
 * the page's parsed params, and calls release when the view is destroyed.
 */
package com.xiaomi.passport.jsb;

import android.text.TextUtils;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

/** A method that the account pages may call through the web view's bridge, found by its name. */
public abstract class PassportJsbMethod {
    public abstract String getName();

    public abstract PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject params)
            throws PassportJsbMethodException;

    /** Frees what the method still holds when the page goes away. */
    public void release(PassportJsbWebView view) {
    }

    /**
     * A missing field gives "", which throws code 104; a non-string value passes as its text, for
     * example 5 becomes "5".
     */
    protected static String getParamsStringFieldOrThrow(JSONObject params, String field)
            throws PassportJsbMethodException {
        String value = params.optString(field);
        if (TextUtils.isEmpty(value)) {
            throw new PassportJsbMethodException(104, field + " can't be null");
        }
        return value;
    }
}
