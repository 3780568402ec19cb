/*
 * Presents a RequestContext.RequestEnv as a Request.RequestEnv, the reverse of
 * RequestContextEnvAdapter. Each of the eight methods forwards to the wrapped env and returns its
 * result as is, so behaviour depends wholly on that env.
 */
package com.xiaomi.micloudsdk.request.utils;

import com.xiaomi.micloudsdk.data.IAuthToken;

import micloud.compat.independent.request.QueryAuthTokenException;

class RequestEnvAdapter implements Request.RequestEnv {
    /**
     * Target of every forwarded call. The constructor stores it without a null check, so a null
     * env fails only when a method is first called.
     */
    final RequestContext.RequestEnv env;

    RequestEnvAdapter(RequestContext.RequestEnv env) {
        this.env = env;
    }

    @Override
    public String getAccountName() {
        return env.getAccountName();
    }

    @Override
    public long getAutoRetryInterval() {
        return env.getAutoRetryInterval();
    }

    @Override
    public int getMaxRetryCount() {
        return env.getMaxRetryCount();
    }

    @Override
    public String getUserAgent() {
        return env.getUserAgent();
    }

    @Override
    public void invalidateAuthToken() {
        env.invalidateAuthToken();
    }

    @Override
    public IAuthToken queryAuthToken() throws QueryAuthTokenException {
        // Any QueryAuthTokenException from the wrapped env reaches the caller unchanged.
        return env.queryAuthToken();
    }

    @Override
    public String queryEncryptedAccountName() {
        return env.queryEncryptedAccountName();
    }

    @Override
    public boolean shouldUpdateHost() {
        return env.shouldUpdateHost();
    }
}
