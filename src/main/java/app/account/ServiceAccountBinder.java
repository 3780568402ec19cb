/*
 * Binds the account service through an explicit intent limited to one fixed package. It tries a
 * package-specific action first and a platform-style action only if that bind fails.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

class ServiceAccountBinder extends FallbackAccountBinder {
    private static boolean bindWithAction(Context context, String action, ServiceConnection connection) {
        Intent intent = new Intent(action);
        intent.setPackage("com.xiaomi.account");
        return context.bindService(intent, connection, 1);
    }

    @Override
    public boolean bindAccountService(Context context, ServiceConnection connection) {
        // The || short-circuits, so the second bind is attempted only when bindService returned
        // false for the first action.
        return bindWithAction(context, "com.xiaomi.account.action.BIND_XIAOMI_ACCOUNT_SERVICE", connection) || bindWithAction(context, "android.intent.action.BIND_XIAOMI_ACCOUNT_SERVICE", connection);
    }

    ServiceAccountBinder() {
    }
}
