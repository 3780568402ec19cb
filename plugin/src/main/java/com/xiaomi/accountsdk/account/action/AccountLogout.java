/*
 * Signs out by removing the locally registered account through AccountManager.
 */
package com.xiaomi.accountsdk.account.action;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

/** Signing out. */
public class AccountLogout {
    /** Removes the app's own Xiaomi account at once; false when there is none or it stays. */
    public static boolean syncRemoveInAppAccountDirectly(Context context) {
        Account account = XiaomiAccountManager.get(context).getXiaomiAccount();
        // Short-circuits when there is no account; otherwise the result is whatever
        // removeAccountExplicitly reports.
        return account != null && AccountManager.get(context).removeAccountExplicitly(account);
    }
}
