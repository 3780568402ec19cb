/*
 * Relocation helpers for cloud requests. shouldUpdateHost asks the registered request environment.
 * updateRequestHost and getRelocatedHost pass addresses through ServerHost.relocate. checkRedirect
 * pulls the next URL from a relocation answer while counting hops against MAX_REDIRECT.
 */
package com.xiaomi.micloudsdk.request.utils;

import android.text.TextUtils;

import app.http.ServerHost;

import com.xiaomi.micloudsdk.exception.CloudServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host relocation of cloud requests: the account's environment says whether hosts are relocated,
 * the setting app.server.base says where to; an answer with code 308 names the URL to follow.
 */
public class CloudRelocationUtils {
    static final int MAX_REDIRECT = 15;

    public static boolean shouldUpdateHost() {
        Request.RequestEnv env = Request.getRequestEnv();
        // Returns false when no environment has been registered.
        return env != null && env.shouldUpdateHost();
    }

    public static String updateRequestHost(String origin, boolean https) throws CloudServerException {
        return ServerHost.relocate(origin);
    }

    public static String getRelocatedHost(String host, boolean isHttps) throws CloudServerException {
        // The host gets a scheme and a trailing slash so relocate sees a whole URL, and the last
        // character is cut off again. This relies on the relocated URL also ending in that slash.
        String relocated = ServerHost.relocate((isHttps ? "https://" : "http://") + host + "/");
        return relocated.substring(0, relocated.length() - 1);
    }

    public static int isInternationalAccount(boolean origin) {
        return origin ? CloudUtils.CODE_IS_INTERNATIONAL_ACCOUNT : CloudUtils.CODE_NOT_INTERNATIONAL_ACCOUNT;
    }

    /** The URL to follow when the answer is a relocation (code 308) and the hop limit allows, else null. */
    public static String checkRedirect(String responseText, int redirectCount) {
        // Stops following after 15 hops. A redirectCount of 15 or more, or an empty text, makes
        // the answer final.
        if (TextUtils.isEmpty(responseText) || redirectCount >= MAX_REDIRECT) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(responseText);
            // A missing code reads as 0 and, like any code other than 308, means no redirect. Text
            // that is not JSON also gives null.
            if (json.optInt("code") != 308) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            return data == null ? null : data.optString("redirectUrl", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
