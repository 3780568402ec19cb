/*
 * Handles a notification from the authentication characteristic. It resets the manager's retry
 * count and passes a 16-byte value to checkResult on the weakly held target. It then tells the
 * state machine that authentication finished, so BusyState can return to idle unless an
 * authorization is running.
 */
package unlock;

import android.util.Log;

import com.android.bluetooth.ble.NotificationListener;

import java.lang.ref.WeakReference;

class AuthenCallback
        implements NotificationListener
{
    final UnlockPropertyV2 manager;
    private WeakReference managerRef;

    public AuthenCallback(UnlockPropertyV2 manager, UnlockPropertyV2 target)
    {
        this.manager = manager;
        this.managerRef = new WeakReference(target);
    }

    @Override
    public void onValueChanged(byte[] value)
    {
        try
        {
            UnlockPropertyV2 target = (UnlockPropertyV2)this.managerRef.get();
            if (target == null)
            {
                Log.e("UnlockPropertyV2", "error to get reference");
                return;
            }
            UnlockPropertyV2.setRetryCount(this.manager, 0);
            // A null value, or one of any other length, is not checked but still ends
            // authentication below.
            if ((value != null) && (value.length == 16)) {
                UnlockPropertyV2.checkResult(target, value);
            }
            if (UnlockPropertyV2.getStateMachine(this.manager) == null) {
                return;
            }
            UnlockPropertyV2.getStateMachine(this.manager).sendAuthenFinish();
        }
        catch (Exception e)
        {
            Log.e("UnlockPropertyV2", "error when mAuthenCallback" + e);
        }
    }
}
