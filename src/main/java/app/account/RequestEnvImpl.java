/*
 * Adapts an AuthTokenProvider to the SDK's RequestEnv contract by forwarding each call, taking the
 * Context from RequestContext at call time rather than holding one. Token and account lookups
 * return null when the provider has nothing. The encrypted account name comes from a remote call
 * made through AuthTokenInvoker.
 */
package app.account;

import android.accounts.Account;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.request.utils.RequestContext;

import micloud.compat.independent.request.QueryAuthTokenException;

class RequestEnvImpl implements RequestContext.RequestEnv {
    final AuthTokenProvider provider;

    @Override
    public ExtendedAuthToken queryAuthToken() throws QueryAuthTokenException {
        String authtoken = this.provider.queryAuthToken(RequestContext.getContext());
        // A null token returns early, so ExtendedAuthToken.parse never receives null.
        if (authtoken == null) {
            return null;
        }
        return ExtendedAuthToken.parse(authtoken);
    }

    @Override
    public String queryEncryptedAccountName() {
        Account account = this.provider.getAccount(RequestContext.getContext());
        if (account == null) {
            return null;
        }
        // No remote call is made when there is no account; otherwise the result is the provider's
        // fetchAuthToken value cast to String.
        return (String) new AuthTokenInvoker(this, RequestContext.getContext(), account).invoke();
    }

    @Override
    public void invalidateAuthToken() {
        this.provider.invalidateToken(RequestContext.getContext());
    }

    @Override
    public int getMaxRetryCount() {
        return this.provider.getMaxRetryCount();
    }

    @Override
    public long getAutoRetryInterval() {
        return this.provider.getAutoRetryInterval();
    }

    @Override
    public boolean shouldUpdateHost() {
        return this.provider.shouldUpdateHost();
    }

    @Override
    public String getAccountName() {
        // Only the account's name field is exposed, and null is returned when no account is found.
        Account account = this.provider.getAccount(RequestContext.getContext());
        if (account == null) {
            return null;
        }
        return account.name;
    }

    @Override
    public String getUserAgent() {
        return this.provider.getUserAgent();
    }

    RequestEnvImpl(AuthTokenProvider provider) {
        this.provider = provider;
    }
}
