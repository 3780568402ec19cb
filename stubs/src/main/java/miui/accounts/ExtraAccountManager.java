// Stand-in for MIUI's miui.accounts.ExtraAccountManager (the system's Xiaomi account lookup, not
// served by any registry): the signed-in Xiaomi account is the first account of type "com.xiaomi"
// that the AccountManager holds, or null when none is signed in.
package miui.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class ExtraAccountManager {
    public static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

    private ExtraAccountManager() {
    }

    public static Account getXiaomiAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(XIAOMI_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
