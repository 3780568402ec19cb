/*
 * Never binds: every request returns false without touching the context or the connection;
 * ServiceAccountBinder overrides this.
 */
package app.account;

import android.content.Context;
import android.content.ServiceConnection;

class FallbackAccountBinder implements AccountBinder {
    @Override
    public boolean bindAccountService(Context context, ServiceConnection connection) {
        return false;
    }

    FallbackAccountBinder() {
    }
}
