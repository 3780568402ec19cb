/*
 * Periodic task that recomputes the unlock state from the authentication result. On a change it
 * stores the state, notifies listeners and reports the result as a tracking event. It reposts
 * itself every 800 ms while the manager has callbacks registered. While the authorizing flag is
 * set, which UnlockEventReceiver does on screen off, reposting is capped by the pending-state
 * counter that screen on resets.
 */
package unlock;

import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.OneTrackInterfaceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class UnlockCheckTask
  implements Runnable
{
  private WeakReference managerRef;
  
  public UnlockCheckTask(UnlockPropertyV2 manager)
  {
    this.managerRef = new WeakReference(manager);
  }
  
  public void run()
  {
    try {
          UnlockPropertyV2 manager = (UnlockPropertyV2)this.managerRef.get();
          if (manager == null) {
              Log.e("UnlockPropertyV2", "error to get reference");
              return;
          }
          Log.d("UnlockPropertyV2", "check unlock : " + UnlockPropertyV2.getPendingState(manager) + UnlockPropertyV2.isAuthenticated(manager));
        // Only while not yet authenticated is the state re-queried before the flag feeds
        // calcUnlockState.
        if (!UnlockPropertyV2.isAuthenticated(manager)) {
            UnlockPropertyV2.isAuthenticatedNow(manager);
        }
        int state = UnlockPropertyV2.calcUnlockState(manager, UnlockPropertyV2.isAuthenticated(manager));
        Log.d("UnlockPropertyV2", "check unlock period: " + state + UnlockPropertyV2.getUnlockState(manager) + UnlockPropertyV2.isAuthenticated(manager));
        // Listeners are notified and the event tracked only on a change, so a state that stays the
        // same on every 800 ms run produces nothing.
        if (state != UnlockPropertyV2.getUnlockState(manager)) {
            UnlockPropertyV2.setUnlockState(manager, (byte)state);
            UnlockPropertyV2.notifyUnlockState(manager, UnlockPropertyV2.getUnlockState(manager));
            try {
                byte currentState;
                HashMap params = new HashMap();
                // stored as "<device class> <device address>"
                String[] classAndAddress = Settings.Global.getString(manager.peripheral.getContext().getContentResolver(), "com.xiaomi.bluetooth.DEVICE_MINOR_CLASS").split(" ");
                String address = manager.peripheral.getAddress();
                String deviceClass;
                // The stored class is used only when present, not the text "null", and recorded
                // for this peripheral's address; otherwise "4" is the default. A setting with a
                // single word throws at index 1, and the outer catch skips tracking.
                if ((classAndAddress[0] != null) && (!"null".equals(classAndAddress[0])) && (classAndAddress[1].equals(address))) {
                    deviceClass = classAndAddress[0];
                } else {
                    deviceClass = "4";
                }
                params.put("device_address", address);
                params.put("device_class", deviceClass);
                params.put("operate_type", "unlock");
                currentState = UnlockPropertyV2.getUnlockState(manager);
                try {
                    // States 0, 1 and 2 map to not authorised, authorised but not near enough, and
                    // succeeded. Any other value sends the event with only address, class and
                    // operation type.
                    switch (currentState)
                    {
                    case 0:
                        params.put("unlock_result", "failed");
                        params.put("failed_reason", "device not authorised");
                        Log.v("UnlockPropertyV2", "unlock failed because device not authorised");
                        break;
                    case 1:
                        params.put("unlock_result", "failed");
                        params.put("failed_reason", "device authorised, but not near enough");
                        Log.v("UnlockPropertyV2", "unlock failed because device authorised, but not near enough");
                        break;
                    case 2:
                        params.put("unlock_result", "succeed");
                        Log.v("UnlockPropertyV2", "unlock succeed");
                    }
                    OneTrackInterfaceUtil.getInstance().track("bluetooth_ble_device_unlock", params);
                    Log.v("UnlockPropertyV2", "track bluetooth_ble_device_unlock succeed");
                }
                catch (Exception e) {
                    Log.v("UnlockPropertyV2", "track bluetooth_ble_device_unlock failed" + e);

                }

            }
            catch (Exception e)
            {
                Log.v("UnlockPropertyV2", "track bluetooth_ble_device_unlock failed" + e);
              }
        }
        if (manager.callbacks.size() > 0)
        {
          if (UnlockPropertyV2.isAuthorizing(manager))
          {
            UnlockPropertyV2.setPendingState(manager, UnlockPropertyV2.getPendingState(manager) + 1);
            if (60 > UnlockPropertyV2.getPendingState(manager))
            {
              manager.peripheral.postDelayed(this, 800L);
              return;
            }
            Log.d("UnlockPropertyV2", "check unlock max times");
            return;
          }
          // Outside that mode polling has no count limit and ends only when no callbacks remain.
          manager.peripheral.postDelayed(this, 800L);
          return;
        }
      }
      catch (Exception e)
      {
        Log.e("UnlockPropertyV2", "error when CheckRunnable" + e);
      }
  }
}
