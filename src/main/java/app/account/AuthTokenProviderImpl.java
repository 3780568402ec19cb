/*
 * Supplies the account and tokens for cloud requests. queryAuthToken looks up the signed-in
 * account, requests a token of the factory's type, and remembers it so invalidateToken can later
 * clear it from the AccountManager cache. Retry settings come from the factory's shared
 * retryDelays table.
 */
package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import micloud.compat.independent.request.QueryAuthTokenException;
import miui.accounts.ExtraAccountManager;

/**
 * Auth tokens of the signed-in Xiaomi account from the AccountManager; the account's user data
 * "encrypted_user_id" is its encrypted name.
 */
class AuthTokenProviderImpl implements AuthTokenProvider {
    static final String DEFAULT_TOKEN_TYPE = "micloud";
    static final String KEY_ENCRYPTED_USER_ID = "encrypted_user_id";
    final AuthProviderFactoryImpl factory;
    private String lastToken;

    AuthTokenProviderImpl(AuthProviderFactoryImpl factory) {
        this.factory = factory;
    }

    private String tokenType() {
        // A null or empty type on the factory falls back to "micloud".
        return TextUtils.isEmpty(factory.tokenType) ? DEFAULT_TOKEN_TYPE : factory.tokenType;
    }

    @Override
    public String fetchAuthToken(Context context, IBinder binder, Account account) {
        // Returns the account's stored user data under KEY_ENCRYPTED_USER_ID; no token is
        // requested here.
        return AccountManager.get(context).getUserData(account, KEY_ENCRYPTED_USER_ID);
    }

    @Override
    public Account getAccount(Context context) {
        return ExtraAccountManager.getXiaomiAccount(context);
    }

    @Override
    public long getAutoRetryInterval() {
        // The first delay sets the interval and the table's length sets the retry count, so three
        // delays mean three retries.
        return AuthProviderFactoryImpl.retryDelays[0];
    }

    @Override
    public int getMaxRetryCount() {
        return AuthProviderFactoryImpl.retryDelays.length;
    }

    @Override
    public String getUserAgent() {
        return System.getProperty("http.agent");
    }

    @Override
    public void invalidateToken(Context context) {
        // Only the last fetched token is invalidated, and clearing it makes a repeated call do
        // nothing.
        if (lastToken != null) {
            AccountManager.get(context).invalidateAuthToken(ExtraAccountManager.XIAOMI_ACCOUNT_TYPE, lastToken);
            lastToken = null;
        }
    }

    @Override
    public String queryAuthToken(Context context) throws QueryAuthTokenException {
        Account account = getAccount(context);
        if (account == null) {
            throw new QueryAuthTokenException("no Xiaomi account signed in");
        }
        AccountManagerFuture<Bundle> future =
                AccountManager.get(context).getAuthToken(account, tokenType(), null, true, null, null);
        try {
            lastToken = AuthProviderFactoryImpl.waitForAuthToken(future);
            return lastToken;
        } catch (Exception e) {
            // Any failure is rethrown as QueryAuthTokenException, and lastToken keeps its previous
            // value because the assignment never ran.
            throw new QueryAuthTokenException(e);
        }
    }

    @Override
    public boolean shouldUpdateHost() {
        return true;
    }
}
