/*
 * Stores nothing itself. init converts a RequestEnv to Request's own environment type through
 * RequestEnvDelegation and hands it to Request.init. getRequestEnv converts Request's current
 * environment back, so both faces read the same registered state.
 */
package com.xiaomi.micloudsdk.request.utils;

import android.content.Context;

import com.xiaomi.micloudsdk.data.IAuthToken;

import micloud.compat.independent.request.QueryAuthTokenException;

/** The newer face of Request: the same environment, set and read through this class. */
public class RequestContext {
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

    public static void init(Context context, RequestEnv env) {
        // A null env is passed to Request as null instead of being converted.
        Request.init(context, env == null ? null : RequestEnvDelegation.toRequest_RequestEnv(env));
    }

    public static Context getContext() {
        return Request.getContext();
    }

    public static RequestEnv getRequestEnv() {
        Request.RequestEnv env = Request.getRequestEnv();
        // Returns null when Request has no environment set.
        return env == null ? null : RequestEnvDelegation.toRequestContext_RequestEnv(env);
    }
}
