/*
 * Declares the callback that AuthErrorHandler invokes with a context and the server exception's
 * retry time.
 */
package app.account;

import android.content.Context;

interface RetryHandler {
    void onRetry(Context context, int error);
}
