package unlock;

import android.util.Log;

import com.android.bluetooth.ble.NotificationListener;

import java.lang.ref.WeakReference;

/**
 * Listener for the auth characteristic. It resets the retry count on the strong reference and
 * checks the result on the weak one.
 */
class AuthenCallback
        implements NotificationListener
{
    final UnlockPropertyV2 manager;
    private WeakReference managerRef;

    public AuthenCallback(UnlockPropertyV2 paramUnlockPropertyV21, UnlockPropertyV2 paramUnlockPropertyV22)
    {
        this.manager = paramUnlockPropertyV21;
        this.managerRef = new WeakReference(paramUnlockPropertyV22);
    }

    @Override
    public void onValueChanged(byte[] paramArrayOfByte)
    {
        try
        {
            UnlockPropertyV2 localUnlockPropertyV2 = (UnlockPropertyV2)this.managerRef.get();
            if (localUnlockPropertyV2 == null)
            {
                Log.e("UnlockPropertyV2", "error to get reference");
                return;
            }
            UnlockPropertyV2.setRetryCount(this.manager, 0);
            // Only a 16-byte payload is checked. Any other length still finishes the authen step
            // below.
            if ((paramArrayOfByte != null) && (paramArrayOfByte.length == 16)) {
                UnlockPropertyV2.checkResult(localUnlockPropertyV2, paramArrayOfByte);
            }
            if (UnlockPropertyV2.getStateMachine(this.manager) == null) {
                return;
            }
            // Sent whenever a state machine exists, so Busy can leave its authen step even after a
            // rejected payload.
            UnlockPropertyV2.getStateMachine(this.manager).sendAuthenFinish();
        }
        catch (Exception localException)
        {
            Log.e("UnlockPropertyV2", "error when mAuthenCallback" + localException);
        }
    }
}
