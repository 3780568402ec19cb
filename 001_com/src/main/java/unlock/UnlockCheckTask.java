package unlock;

import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.OneTrackInterfaceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Recomputes the unlock state every 800 ms and reports changes. It keeps reposting only while
 * callbacks are registered.
 */
class UnlockCheckTask
  implements Runnable
{
  private WeakReference managerRef;
  
  public UnlockCheckTask(UnlockPropertyV2 paramUnlockPropertyV2)
  {
    this.managerRef = new WeakReference(paramUnlockPropertyV2);
  }
  
  public void run()
  {
    try {
          UnlockPropertyV2 localUnlockPropertyV2 = (UnlockPropertyV2)this.managerRef.get();
          if (localUnlockPropertyV2 == null) {
              Log.e("UnlockPropertyV2", "error to get reference");
              return;
          }
          Log.d("UnlockPropertyV2", "check unlock : " + UnlockPropertyV2.getPendingState(localUnlockPropertyV2) + UnlockPropertyV2.isAuthenticated(localUnlockPropertyV2));
        // Authentication is re-queried only while not authenticated. An authenticated state is
        // kept without rechecking.
        if (!UnlockPropertyV2.isAuthenticated(localUnlockPropertyV2)) {
            UnlockPropertyV2.isAuthenticatedNow(localUnlockPropertyV2);
        }
        int i = UnlockPropertyV2.calcUnlockState(localUnlockPropertyV2, UnlockPropertyV2.isAuthenticated(localUnlockPropertyV2));
        Log.d("UnlockPropertyV2", "check unlock period: " + i + UnlockPropertyV2.getUnlockState(localUnlockPropertyV2) + UnlockPropertyV2.isAuthenticated(localUnlockPropertyV2));
        // Notification and tracking happen only on a change, so a steady state is reported once.
        if (i != UnlockPropertyV2.getUnlockState(localUnlockPropertyV2)) {
            UnlockPropertyV2.setUnlockState(localUnlockPropertyV2, (byte)i);
            UnlockPropertyV2.notifyUnlockState(localUnlockPropertyV2, UnlockPropertyV2.getUnlockState(localUnlockPropertyV2));
            try {
                byte b;
                HashMap localHashMap = new HashMap();
                // stored as "<device class> <device address>"
                String[] arrayOfString = Settings.Global.getString(localUnlockPropertyV2.peripheral.getContext().getContentResolver(), "com.xiaomi.bluetooth.DEVICE_MINOR_CLASS").split(" ");
                String str = localUnlockPropertyV2.peripheral.getAddress();
                String localObject;
                // "4" is the fallback when the stored class is the text "null" or belongs to
                // another address. A missing setting or a single token throws and is caught below,
                // and only tracking is skipped.
                if ((arrayOfString[0] != null) && (!"null".equals(arrayOfString[0])) && (arrayOfString[1].equals(str))) {
                    localObject = arrayOfString[0];
                } else {
                    localObject = "4";
                }
                localHashMap.put("device_address", str);
                localHashMap.put("device_class", localObject);
                localHashMap.put("operate_type", "unlock");
                b = UnlockPropertyV2.getUnlockState(localUnlockPropertyV2);
                try {
                    // States 0, 1 and 2 map to results. Any other value is tracked without an
                    // unlock_result.
                    switch (b)
                    {
                    case 0:
                        localHashMap.put("unlock_result", "failed");
                        localHashMap.put("failed_reason", "device not authorised");
                        Log.v("UnlockPropertyV2", "unlock failed because device not authorised");
                        break;
                    case 1:
                        localHashMap.put("unlock_result", "failed");
                        localHashMap.put("failed_reason", "device authorised, but not near enough");
                        Log.v("UnlockPropertyV2", "unlock failed because device authorised, but not near enough");
                        break;
                    case 2:
                        localHashMap.put("unlock_result", "succeed");
                        Log.v("UnlockPropertyV2", "unlock succeed");
                    }
                    OneTrackInterfaceUtil.getInstance().track("bluetooth_ble_device_unlock", localHashMap);
                    Log.v("UnlockPropertyV2", "track bluetooth_ble_device_unlock succeed");
                }
                catch (Exception localException2) {
                    Log.v("UnlockPropertyV2", "track bluetooth_ble_device_unlock failed" + localException2);

                }

            }
            catch (Exception localException3)
            {
                Log.v("UnlockPropertyV2", "track bluetooth_ble_device_unlock failed" + localException3);
              }
        }
        // With no callbacks, the task ends and is not posted again.
        if (localUnlockPropertyV2.callbacks.size() > 0)
        {
          if (UnlockPropertyV2.isAuthorizing(localUnlockPropertyV2))
          {
            // While authorizing, each run raises the count before the test. Values 1 to 59 repost,
            // so checks stop after about 59 × 800 ms ≈ 47 s.
            UnlockPropertyV2.setPendingState(localUnlockPropertyV2, UnlockPropertyV2.getPendingState(localUnlockPropertyV2) + 1);
            if (60 > UnlockPropertyV2.getPendingState(localUnlockPropertyV2))
            {
              localUnlockPropertyV2.peripheral.postDelayed(this, 800L);
              return;
            }
            Log.d("UnlockPropertyV2", "check unlock max times");
            return;
          }
          // While not authorizing, reposting has no limit.
          localUnlockPropertyV2.peripheral.postDelayed(this, 800L);
          return;
        }
      }
      catch (Exception localException4)
      {
        Log.e("UnlockPropertyV2", "error when CheckRunnable" + localException4);
      }
  }
}
