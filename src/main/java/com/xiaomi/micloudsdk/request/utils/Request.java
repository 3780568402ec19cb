/*
 * Holds the application context and a RequestEnv in static fields set by init. RequestEnv supplies
 * account, auth-token, retry, user-agent and host-update settings to callers.
 */
package com.xiaomi.micloudsdk.request.utils;

import android.content.Context;

import com.xiaomi.micloudsdk.data.IAuthToken;

import micloud.compat.independent.request.QueryAuthTokenException;

/** The process-wide request environment of the cloud SDK: the context and the account's auth source. */
public class Request {
    public interface RequestEnv {
        String getAccountName();

        long getAutoRetryInterval();

        int getMaxRetryCount();

        String getUserAgent();

        void invalidateAuthToken();

        IAuthToken queryAuthToken() throws QueryAuthTokenException;

        String queryEncryptedAccountName();

        boolean shouldUpdateHost();
    }

    private static Context sContext;
    private static RequestEnv sRequestEnv;

    public static void init(Context context, RequestEnv env) {
        // Only the application context is kept, not the one passed in; a null context stays null.
        sContext = context == null ? null : context.getApplicationContext();
        sRequestEnv = env;
    }

    public static Context getContext() {
        return sContext;
    }

    public static RequestEnv getRequestEnv() {
        return sRequestEnv;
    }

    public static String getUserAgent() {
        RequestEnv env = sRequestEnv;
        String ua = env == null ? null : env.getUserAgent();
        // Before init, or when the env returns null, the agent is "MiCloudSDK".
        return ua == null ? "MiCloudSDK" : ua;
    }
}
