/*
 * Handles the "closePage" bridge call by finishing the Activity that hosts the calling web view,
 * first mapping the "reason" parameter to an Activity result.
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
 * Jsb method clients invoke to close the current page.
 *
 */

public class PassportJsbMethodClosePage extends PassportJsbMethod {
    @Override
    public String getName() {
        return "closePage";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject params) throws PassportJsbMethodException {
        Context context = view.getContext();
        // Only an Activity context can be finished; any other context fails with code 105.
        if (!(context instanceof Activity)) {
            throw new PassportJsbMethodException(105, "WebView is not attached to valid page");
        }
        Activity current = (Activity) context;
        String reason = params.optString("reason");
        // A missing "reason" reads as an empty string; it and any value besides "success" or
        // "cancel" skip setResult.
        if ("success".equals(reason)) {
            current.setResult(Activity.RESULT_OK);
        } else if ("cancel".equals(reason)) {
            current.setResult(Activity.RESULT_CANCELED);
        }
        current.finish();

        return new PassportJsbMethodResult(true);
    }
}
