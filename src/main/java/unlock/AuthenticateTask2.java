/*
 * Polls whether the owning UnlockProperty has authenticated, re-posting itself on the peripheral
 * every 800 ms while the peripheral stays READY and marking the owner unauthenticated once it is
 * not.
 */
package unlock;

import android.util.Log;

import com.android.bluetooth.ble.GattPeripheral;

import java.lang.ref.WeakReference;

class AuthenticateTask2 implements Runnable {
    /**
     * Held weakly so a pending post does not keep the owner alive; run returns at once after the
     * owner is collected.
     */
    private WeakReference ownerRef;

    public AuthenticateTask2(UnlockProperty owner) {
        this.ownerRef = new WeakReference(owner);
    }

    @Override
    public void run() {
        UnlockProperty owner = (UnlockProperty)ownerRef.get();
        if (owner == null) {
            return;
        }

        Log.d("UnlockProperty", "mAuthenticateTask times = " + UnlockProperty.getCounter(owner));

        GattPeripheral peripheral = owner.peripheral;
        if (peripheral != null && peripheral.getState() == GattPeripheral.STATE.READY) {
            // Clears the authorizing flag once more than one attempt has already run.
            if (UnlockProperty.isAuthorizing(owner) && UnlockProperty.getCounter(owner).get() > 1) {
                Log.d("UnlockProperty", "set mIsAuthorizing = false");
                UnlockProperty.setAuthorizing(owner, false);
            }

            UnlockProperty.setAuthenticated(owner, UnlockProperty.authenticateOf(owner));
            // Each retry bumps the shared counter, and a new post is made only while its value
            // before the bump is below 5; a successful result stops the loop.
            if (!UnlockProperty.isAuthenticated(owner) && UnlockProperty.getCounter(owner).getAndIncrement() < 5) {
                owner.peripheral.postDelayed(this, 800);
            }
        } else {
            UnlockProperty.setAuthenticated(owner, false);
        }
    }
}
