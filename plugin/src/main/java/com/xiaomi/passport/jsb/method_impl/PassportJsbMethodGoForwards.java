/*
 * Handles the "goForwards" bridge call by moving the web view forward through its history by the
 * given number of steps.
 */
package com.xiaomi.passport.jsb.method_impl;

import com.xiaomi.passport.jsb.PassportJsbMethod;
import com.xiaomi.passport.jsb.PassportJsbMethodException;
import com.xiaomi.passport.jsb.PassportJsbMethodResult;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

/**
 * Jsb method to go forward some pages.
 *
 */

public class PassportJsbMethodGoForwards extends PassportJsbMethod {
    @Override
    public String getName() {
        return "goForwards";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject params) throws PassportJsbMethodException {
        // Positive offsets go forward; unlike goBacks, an unreachable offset leaves the page open
        // and returns false.
        int steps = params.optInt("steps");
        if (view.canGoBackOrForward(steps)) {
            view.goBackOrForward(steps);
            return new PassportJsbMethodResult(true);
        } else {
            return new PassportJsbMethodResult(false);
        }
    }
}
