/*
 * Accepts retry notifications and does nothing with them.
 */
package app.account;

import android.content.Context;

class NoopRetryHandler implements RetryHandler {
    @Override
    public void onRetry(Context context, int error) {
    }

    NoopRetryHandler() {
    }
}
