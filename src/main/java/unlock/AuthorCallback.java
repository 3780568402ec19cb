/*
 * Handles the authorization characteristic's notification, acting only while the state machine is
 * authoring. It reports authorization finished, then marks the target authenticated or not and
 * sends it result property 3 or 4. On success it also queues an authentication attempt. The retry
 * count is reset afterward, even when an exception was caught.
 */
package unlock;

import android.util.Log;

import com.android.bluetooth.ble.NotificationListener;

import java.lang.ref.WeakReference;

class AuthorCallback
  implements NotificationListener
{
  final UnlockPropertyV2 manager;
  public WeakReference managerRef;
  
  public AuthorCallback(UnlockPropertyV2 manager, UnlockPropertyV2 target)
  {
    this.manager = manager;
    this.managerRef = new WeakReference(target);
  }
  
  @Override
  public void onValueChanged(byte[] value)
  {
    try {
       if (UnlockPropertyV2.getStateMachine(manager).authoring == false) {
             Log.e("UnlockPropertyV2", "author has been passed !!!");
            return;
        }
        UnlockPropertyV2.getStateMachine(manager).sendAuthorFinish();
        UnlockPropertyV2 target = (UnlockPropertyV2)this.managerRef.get();
        // A null value or a first byte of zero counts as rejected.
        if ((value == null) || (value[0] == 0))
        {
          UnlockPropertyV2.setAuthenticated(target, false);
          target.sendProperty(new byte[]{4});
        }
      else{
          target.sendProperty(new byte[]{3});
          UnlockPropertyV2.setAuthenticated(target, true);
          UnlockPropertyV2.getStateMachine(manager).sendTryAuthen();
        }
       } catch (Exception e)
    {
      Log.e("UnlockPropertyV2", " " + e);
    }
    UnlockPropertyV2.setRetryCount(manager, 0);
    return;
  }
}
