/*
 * Declares the single operation for binding a ServiceConnection to an account service and
 * reporting whether the bind succeeded.
 */
package app.account;

import android.content.Context;
import android.content.ServiceConnection;

interface AccountBinder {
    boolean bindAccountService(Context context, ServiceConnection serviceConnection);
}
