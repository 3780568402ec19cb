package unlock;

import android.util.Log;

import com.android.bluetooth.ble.GattPeripheral;

import java.lang.ref.WeakReference;

/**
 * Polls authentication on the peripheral's handler. It holds the manager weakly, so a queued post
 * does not keep the manager reachable.
 */
class AuthenticateTask
        implements Runnable
{
    private WeakReference managerRef;

    public AuthenticateTask(UnlockPropertyV2 paramUnlockPropertyV2)
    {
        this.managerRef = new WeakReference(paramUnlockPropertyV2);
    }

    public void run()
    {
        try
        {
            UnlockPropertyV2 localUnlockPropertyV2 = (UnlockPropertyV2)this.managerRef.get();
            if (localUnlockPropertyV2 == null)
            {
                Log.e("UnlockPropertyV2", "error to get reference");
                return;
            }
            Log.d("UnlockPropertyV2", "mAuthenticateTask times = " + UnlockPropertyV2.getCounter(localUnlockPropertyV2));
            if (localUnlockPropertyV2.peripheral == null) {
                return;
            }
            // If the peripheral is not READY, the task ends without posting itself again.
            if (localUnlockPropertyV2.peripheral.getState() == GattPeripheral.STATE.READY)
            {
                UnlockPropertyV2.isAuthenticatedNow(localUnlockPropertyV2);
                // retry up to five more times while not authenticated
                if ((!UnlockPropertyV2.isAuthenticated(localUnlockPropertyV2)) && (UnlockPropertyV2.getCounter(localUnlockPropertyV2).getAndIncrement() < 5))
                {
                    // The counter is compared before it is incremented. After
                    // ConnectionStateCallback resets it to 0, values 0 to 4 repost, so there are
                    // at most 5 reposts 800 ms apart.
                    localUnlockPropertyV2.peripheral.postDelayed(this, 800L);
                    return;
                }
                Log.d("UnlockPropertyV2", "mAuthenticateTask times = " + UnlockPropertyV2.getCounter(localUnlockPropertyV2));
            }
        }
        catch (Exception localException)
        {
            Log.e("UnlockPropertyV2", "error " + localException);
        }
    }
}
