/*
 * Runnable that polls authentication while the peripheral is READY. Each run calls
 * isAuthenticatedNow, and while the manager is still unauthenticated it reposts itself on the
 * peripheral's handler after 800 ms. The manager's shared counter limits the reposts.
 * ConnectionStateCallback sets that counter to 0 and posts this task, so the count starts over on
 * each READY connection.
 */
package unlock;

import android.util.Log;

import com.android.bluetooth.ble.GattPeripheral;

import java.lang.ref.WeakReference;

class AuthenticateTask
        implements Runnable
{
    private WeakReference managerRef;

    public AuthenticateTask(UnlockPropertyV2 manager)
    {
        this.managerRef = new WeakReference(manager);
    }

    public void run()
    {
        try
        {
            UnlockPropertyV2 manager = (UnlockPropertyV2)this.managerRef.get();
            if (manager == null)
            {
                Log.e("UnlockPropertyV2", "error to get reference");
                return;
            }
            Log.d("UnlockPropertyV2", "mAuthenticateTask times = " + UnlockPropertyV2.getCounter(manager));
            if (manager.peripheral == null) {
                return;
            }
            if (manager.peripheral.getState() == GattPeripheral.STATE.READY)
            {
                UnlockPropertyV2.isAuthenticatedNow(manager);
                // retry up to five more times while not authenticated
                if ((!UnlockPropertyV2.isAuthenticated(manager)) && (UnlockPropertyV2.getCounter(manager).getAndIncrement() < 5))
                {
                    manager.peripheral.postDelayed(this, 800L);
                    return;
                }
                Log.d("UnlockPropertyV2", "mAuthenticateTask times = " + UnlockPropertyV2.getCounter(manager));
            }
        }
        catch (Exception e)
        {
            Log.e("UnlockPropertyV2", "error " + e);
        }
    }
}
