/*
 * Sends a bridge method's result to the page by evaluating a script in the web view.
 */
package com.xiaomi.passport.jsb;

import android.webkit.WebView;

import org.json.JSONObject;

/** Calls back into the page: the page's callback of the given id gets the result object. */
public class PassportFrontendMethodInvoker {
    public static void invokeCallback(WebView view, String callbackId, JSONObject result) {
        // quote turns the id into an escaped string literal, the result prints as its JSON text,
        // and the guard skips pages that lack the bridge object.
        view.evaluateJavascript("javascript:window.PassportJsBridge && window.PassportJsBridge.onCallback("
                + JSONObject.quote(callbackId) + "," + result + ")", null);
    }
}
