/*
 * Answers the system AccountManager for this app's account type using only what the account
 * already holds. A token request returns a cached token or a bad-authentication error. Adding an
 * account is refused, editing properties throws, and confirming or updating credentials returns no
 * bundle.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The authenticator of the app's own Xiaomi account: it hands out the tokens that the account
 * holds and signs no one in itself (sign-in is the account service's).
 */
public class OwnAppXiaomiAccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public OwnAppXiaomiAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        Bundle result = new Bundle();
        // peekAuthToken reads the token cached for this type without any network request, so a
        // token exists only if one was stored earlier.
        String token = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
        // A null or empty token returns an error bundle whose message names the requested type,
        // instead of prompting for sign-in.
        if (TextUtils.isEmpty(token)) {
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "not signed in for " + authTokenType);
            return result;
        }
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        Bundle result = new Bundle();
        // Adding an account here is always refused with an unsupported-operation error.
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "sign in through the account service");
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Returns no bundle; updateCredentials does the same.
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // True only when the caller asks for no features, whether null or an empty array; any
        // requested feature yields false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        return result;
    }
}
