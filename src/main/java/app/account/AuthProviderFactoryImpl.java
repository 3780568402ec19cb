/*
 * Supplies the factory used at SDK environment level 18 and above, which hands out a new
 * AuthTokenProviderImpl tied to this factory on every call. It also offers a static helper that
 * blocks until an AccountManagerFuture finishes.
 */
package app.account;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

class AuthProviderFactoryImpl extends NullAuthProviderFactory {
    static final int[] retryDelays = {5000, 10000};
    String tokenType;
    ThreadLocal threadLocalState = new ThreadLocal();

    // Polls the future with a doubling sleep (capped at 300 ms) and gives up after 30 s.
    static String waitForAuthToken(AccountManagerFuture accountManagerFuture) throws InterruptedException, AuthenticatorException, OperationCanceledException, IOException, TimeoutException {
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the 30 s
        // budget.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long sleepMillis = 1;
        while (SystemClock.elapsedRealtime() - elapsedRealtime < 30000) {
            if (accountManagerFuture.isDone()) {
                // getResult rethrows the future's failure as the declared exceptions, and a result
                // Bundle without an authtoken entry gives null.
                return ((Bundle) accountManagerFuture.getResult()).getString("authtoken");
            }
            Thread.sleep(sleepMillis);
            // Sleeps run 1, 2, 4 … 256 ms, which totals 511 ms after nine waits, and are then 300
            // ms each; the last sleep can carry the loop up to about 300 ms past the limit.
            sleepMillis = Math.min(sleepMillis * 2, 300L);
        }
        throw new TimeoutException();
    }

    AuthProviderFactoryImpl() {
    }

    @Override
    public AuthTokenProvider createProvider() {
        return new AuthTokenProviderImpl(this);
    }
}
