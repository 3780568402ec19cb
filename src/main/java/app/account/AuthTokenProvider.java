/*
 * Declares what RequestEnvImpl needs from an account back end: locating the account, querying,
 * fetching over a binder and invalidating tokens, plus retry limits, the user agent and whether
 * the host should be updated.
 */
package app.account;

import android.accounts.Account;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import micloud.compat.independent.request.QueryAuthTokenException;

public interface AuthTokenProvider {
    String fetchAuthToken(Context context, IBinder binder, Account account) throws RemoteException;
    Account getAccount(Context context);
    long getAutoRetryInterval();
    int getMaxRetryCount();
    String getUserAgent();
    void invalidateToken(Context context);
    String queryAuthToken(Context context) throws QueryAuthTokenException;
    boolean shouldUpdateHost();
}
