/*
 * Stores now plus the delay, as epoch milliseconds, in private preferences.
 */
package app.account;

import android.content.Context;

/** Keeps the time before which the cloud asked not to be called again (Retry-After, seconds). */
class DefaultRetryHandler implements RetryHandler {
    static final String PREFS = "micloud_retry";
    static final String KEY_RETRY_AFTER = "retry_after";

    @Override
    public void onRetry(Context context, int retryTime) {
        // Multiplying by 1000L widens to long before any overflow; for example, retryTime 120
        // stores now + 120000 ms.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_RETRY_AFTER, System.currentTimeMillis() + retryTime * 1000L).apply();
    }

    DefaultRetryHandler() {
    }
}
