/*
 * Handles the "goBacks" bridge call by moving the web view back through its history, or by closing
 * the hosting page when that many steps back are not available; it reports true in both cases.
 */
package com.xiaomi.passport.jsb.method_impl;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.passport.jsb.PassportJsbMethod;
import com.xiaomi.passport.jsb.PassportJsbMethodException;
import com.xiaomi.passport.jsb.PassportJsbMethodResult;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

/**
 * Jsb method to go back some pages.
 *
 */

public class PassportJsbMethodGoBacks extends PassportJsbMethod {
    @Override
    public String getName() {
        return "goBacks";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject params) throws PassportJsbMethodException {
        // The count is negated because goBackOrForward takes negative offsets for going back:
        // steps 2 becomes -2.
        int steps = -params.optInt("steps");
        if (view.canGoBackOrForward(steps)) {
            view.goBackOrForward(steps);
        } else {
            // just close the page instead.
            Context context = view.getContext();
            if (context instanceof Activity) {
                ((Activity)context).finish();
            }
        }
        return new PassportJsbMethodResult(true);
    }
}
