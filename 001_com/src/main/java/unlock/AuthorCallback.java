package unlock;

import android.util.Log;

import com.android.bluetooth.ble.NotificationListener;

import java.lang.ref.WeakReference;

class AuthorCallback
  implements NotificationListener
{
  final UnlockPropertyV2 manager;
  public WeakReference managerRef;
  
  public AuthorCallback(UnlockPropertyV2 paramUnlockPropertyV2, UnlockPropertyV2 paramUnlockPropertyV22)
  {
    this.manager = paramUnlockPropertyV2;
    this.managerRef = new WeakReference(paramUnlockPropertyV22);
  }
  
  @Override
  public void onValueChanged(byte[] paramArrayOfByte)
  {
    try {
       // A notification that arrives after the author step has ended, for example through the 101
       // timeout, is ignored. A null state machine throws here and is caught.
       if (UnlockPropertyV2.getStateMachine(manager).authoring == false) {
             Log.e("UnlockPropertyV2", "author has been passed !!!");
            return;
        }
        UnlockPropertyV2.getStateMachine(manager).sendAuthorFinish();
        UnlockPropertyV2 localUnlockPropertyV2 = (UnlockPropertyV2)this.managerRef.get();
        // Null or a zero first byte means rejection and replies 4. Otherwise the reply is 3 and
        // authentication starts. An empty array throws after the author step has finished.
        if ((paramArrayOfByte == null) || (paramArrayOfByte[0] == 0))
        {
          UnlockPropertyV2.setAuthenticated(localUnlockPropertyV2, false);
          localUnlockPropertyV2.sendProperty(new byte[]{4});
        }
      else{
          localUnlockPropertyV2.sendProperty(new byte[]{3});
          UnlockPropertyV2.setAuthenticated(localUnlockPropertyV2, true);
          UnlockPropertyV2.getStateMachine(manager).sendTryAuthen();
        }
       } catch (Exception localException)
    {
      Log.e("UnlockPropertyV2", " " + localException);
    }
    // This runs even when the block above threw.
    UnlockPropertyV2.setRetryCount(manager, 0);
    return;
  }
}
