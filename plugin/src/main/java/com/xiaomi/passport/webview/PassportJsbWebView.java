/*
 * Exposes registered Java methods to the scripts of one web view and answers every call with a
 * JSON string. invoke looks the name up in the shared map, compares the current page's scheme and
 * host with the account domain, parses the params and wraps the method's result or failure.
 * destroy releases each method and empties the map before the view itself goes.
 */
package com.xiaomi.passport.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.xiaomi.accountsdk.account.URLs;
import com.xiaomi.passport.jsb.PassportJsbMethod;
import com.xiaomi.passport.jsb.PassportJsbMethodException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account pages' web view. Its bridge ("PassportJsBridge") calls a registered method by name
 * with JSON params and answers {"code": 0, "data": result}, or {"code": n, "message": ...} when
 * the method refuses or is unknown (101). Only a page of the account domain may call: any
 * other page's call runs nothing and gets 105.
 */
public class PassportJsbWebView extends WebView {
    public static final String BRIDGE_NAME = "PassportJsBridge";
    public static final int CODE_METHOD_NOT_FOUND = 101;
    public static final int CODE_BAD_PARAMS = 102;
    public static final int CODE_NOT_PERMITTED = 105;
    private final Map<String, PassportJsbMethod> mMethods = new HashMap<>();

    public PassportJsbWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    public void registerMethod(PassportJsbMethod method) {
        // A second method with the same name replaces the first, and destroy then never releases
        // the replaced one.
        mMethods.put(method.getName(), method);
    }

    @JavascriptInterface
    public String invoke(String name, String params) {
        PassportJsbMethod method = mMethods.get(name);
        try {
            if (method == null) {
                return error(CODE_METHOD_NOT_FOUND, "no method " + name);
            }
            // A null URL is parsed as an empty string, which has no host or scheme.
            Uri page = Uri.parse(getUrl() == null ? "" : getUrl());
            Uri account = Uri.parse(URLs.ACCOUNT_DOMAIN);
            // Only scheme and host are compared, so port and path do not matter, while an http
            // page of the account host is refused.
            if (!TextUtils.equals(page.getHost(), account.getHost()) || !TextUtils.equals(page.getScheme(), account.getScheme())) {
                return error(CODE_NOT_PERMITTED, "not permit");
            }
            // Null or empty params become an empty object; malformed JSON throws here and is
            // answered with 102.
            JSONObject json = params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
            return new JSONObject().put("code", 0).put("data", method.invoke(this, json).result).toString();
        } catch (JSONException e) {
            return error(CODE_BAD_PARAMS, "bad params");
        } catch (PassportJsbMethodException e) {
            return error(e.code, e.getMessage());
        }
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void destroy() {
        // Each method is released with this view before the map is cleared and the view destroyed.
        for (PassportJsbMethod method : mMethods.values()) {
            method.release(this);
        }
        mMethods.clear();
        super.destroy();
    }
}
