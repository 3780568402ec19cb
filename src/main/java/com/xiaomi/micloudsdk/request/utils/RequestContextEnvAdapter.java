/*
 * Lets code that expects a RequestContext.RequestEnv use a Request.RequestEnv instead. Every
 * method forwards to the wrapped env and returns its result unchanged, and the adapter keeps no
 * state of its own. RequestEnvAdapter maps the other way.
 */
package com.xiaomi.micloudsdk.request.utils;

import com.xiaomi.micloudsdk.data.IAuthToken;

import micloud.compat.independent.request.QueryAuthTokenException;

class RequestContextEnvAdapter implements RequestContext.RequestEnv {
    /**
     * The wrapped environment, set once by the constructor; every call is passed on to it.
     */
    final Request.RequestEnv env;

    RequestContextEnvAdapter(Request.RequestEnv env) {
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
        // A QueryAuthTokenException thrown by the wrapped env passes straight through to the
        // caller.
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
