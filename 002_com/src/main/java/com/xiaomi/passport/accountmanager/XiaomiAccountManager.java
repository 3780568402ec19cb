package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.passport.servicetoken.ServiceTokenFuture;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import miui.accounts.ExtraAccountManager;

/** The Xiaomi account signed in on this device, as the AccountManager holds it. */
public class XiaomiAccountManager {
    private final Context mContext;

    private XiaomiAccountManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static XiaomiAccountManager get(Context context) {
        return new XiaomiAccountManager(context);
    }

    public Account getXiaomiAccount() {
        return ExtraAccountManager.getXiaomiAccount(mContext);
    }

    /** The account is always the system's here, so there is nothing to set up. */
    public static void setup(Context context, boolean useSystem) {
    }

    /** The service's token as the AccountManager holds it: its auth token of type sid, "sid_ssecurity" as security. */
    public ServiceTokenFuture getServiceToken(Account account, String sid, Bundle options) {
        AccountManager am = AccountManager.get(mContext);
        String token = am.peekAuthToken(account, sid);
        String security = am.getUserData(account, sid + "_ssecurity");
        ServiceTokenResult.ErrorCode code = token == null ? ServiceTokenResult.ErrorCode.ERROR_NO_TOKEN
                : ServiceTokenResult.ErrorCode.ERROR_NONE;
        return new ServiceTokenFuture(new ServiceTokenResult(code, token, security, account.name, false));
    }

    public ServiceTokenFuture refreshServiceToken(Account account, String sid, ServiceTokenResult old, Bundle options) {
        invalidateServiceToken(old);
        return getServiceToken(account, sid, options);
    }

    public void invalidateServiceToken(ServiceTokenResult result) {
        if (result != null && result.serviceToken != null) {
            AccountManager.get(mContext).invalidateAuthToken(ExtraAccountManager.XIAOMI_ACCOUNT_TYPE, result.serviceToken);
        }
    }

    public String getUserData(Account account, String key) {
        return AccountManager.get(mContext).getUserData(account, key);
    }
}
