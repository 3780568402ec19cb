/*
 * Reacts to connection state changes of the unlock peripheral. On READY it deletes an unbonded
 * device, and asks for a cache refresh when the authorization characteristic is missing. Otherwise
 * it registers both notification listeners. It then marks the manager ready, resets the retry
 * count and counter, and restarts authentication polling if an unlock key is stored. Any other
 * state marks it not ready and clears version, authentication and unlock state, notifying
 * listeners of state 0.
 */
package unlock;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.android.bluetooth.ble.ConnectionStateListener;
import com.android.bluetooth.ble.GattPeripheral;

import java.lang.ref.WeakReference;

class ConnectionStateCallback
  implements ConnectionStateListener
{
  final UnlockPropertyV2 manager;
  
  private WeakReference managerRef;
  
  public ConnectionStateCallback(UnlockPropertyV2 manager, UnlockPropertyV2 target)
  {
    this.manager = manager;
    this.managerRef = new WeakReference(target);
  }
  
  @Override
  public void onConnectionStateChanged(BluetoothDevice device, int state)
  {
    try {
    UnlockPropertyV2 target = (UnlockPropertyV2)this.managerRef.get();
        if (target == null) {
            Log.e("UnlockPropertyV2", "error ! get weakref failed");
            return;
        }
    Log.d("UnlockPropertyV2", "onConnectionState:" + state);
    // Clearing both flags first means each READY callback that finds the characteristic registers
    // both listeners again.
    UnlockPropertyV2.setAuthorWritten(manager, false);
    UnlockPropertyV2.setAuthWritten(manager, false);
    if (state == GattPeripheral.STATE.READY.getValue())
    {
      if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
        UnlockPropertyV2.deleteDevice(manager);
      }
      if ((manager.peripheral.getCharacteristic(UnlockPropertyV2.serviceUuid, UnlockPropertyV2.authorUuid) == null) && (UnlockPropertyV2.getStateMachine(manager) != null))
      {
        Log.d("UnlockPropertyV2", "try refresh ");
        // This runs only when the state machine exists; without it, the else branch registers
        // listeners even though the characteristic is missing.
        UnlockPropertyV2.getStateMachine(manager).sendTryRefresh();
      }
      else
        {
        if ((!UnlockPropertyV2.isAuthWritten(manager)) || (!UnlockPropertyV2.isAuthorWritten(manager)))
        {
          manager.peripheral.registerNotificationByUuid(UnlockPropertyV2.serviceUuid, UnlockPropertyV2.authUuid, UnlockPropertyV2.getAuthCallback(manager));
          manager.peripheral.registerNotificationByUuid(UnlockPropertyV2.serviceUuid, UnlockPropertyV2.authorUuid, UnlockPropertyV2.getAuthorCallback(manager));
          UnlockPropertyV2.setAuthWritten(manager, true);
          UnlockPropertyV2.setAuthorWritten(manager, true);
        }
        Log.d("UnlockPropertyV2", "uuid exist ");
      }
      UnlockPropertyV2.setReady(manager, true);
      UnlockPropertyV2.setRetryCount(manager, 0);
      UnlockPropertyV2.getCounter(target).set(0);
      // The authentication task is taken off the peripheral's queue before being posted again.
      // With the counter reset above, it starts its retries from zero.
      target.peripheral.removeCallback(UnlockPropertyV2.getAuthRunnable(target));
      if (manager.hasUnlockKey(manager.peripheral.getAddress(), manager.peripheral.getContext()) == true) {
        target.peripheral.post(UnlockPropertyV2.getAuthRunnable(target));
      }
    }
    else
    {
      UnlockPropertyV2.setReady(manager, false);
      UnlockPropertyV2.setRetryCount(manager, 0);
      target.version = -1;
      UnlockPropertyV2.setAuthenticated(target, false);
      UnlockPropertyV2.setUnlockState(target, (byte)0);
      UnlockPropertyV2.notifyUnlockState(target, UnlockPropertyV2.getUnlockState(target));
    }

    } catch (Exception e) {
    Log.e("UnlockPropertyV2", "error " + e);
  }

  }
}
