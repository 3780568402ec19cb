/*
 * Each get call builds a new wrapper that holds the application context, so a caller may pass an
 * activity without it being kept; getXiaomiAccount asks ExtraAccountManager every time and caches
 * nothing.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.content.Context;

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
}
