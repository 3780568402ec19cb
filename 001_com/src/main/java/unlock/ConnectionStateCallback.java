package unlock;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.android.bluetooth.ble.ConnectionStateListener;
import com.android.bluetooth.ble.GattPeripheral;

import java.lang.ref.WeakReference;

/**
 * Reacts to GATT connection changes. READY sets up notifications and authentication; any other
 * state clears the unlock status.
 */
class ConnectionStateCallback
  implements ConnectionStateListener
{
  final UnlockPropertyV2 manager;
  
  private WeakReference managerRef;
  
  public ConnectionStateCallback(UnlockPropertyV2 paramUnlockPropertyV2, UnlockPropertyV2 paramUnlockPropertyV22)
  {
    this.manager = paramUnlockPropertyV2;
    this.managerRef = new WeakReference(paramUnlockPropertyV22);
  }
  
  @Override
  public void onConnectionStateChanged(BluetoothDevice paramBluetoothDevice, int paramInt)
  {
    try {
    UnlockPropertyV2 manager2 = (UnlockPropertyV2)this.managerRef.get();
        if (manager2 == null) {
            Log.e("UnlockPropertyV2", "error ! get weakref failed");
            return;
        }
    Log.d("UnlockPropertyV2", "onConnectionState:" + paramInt);
    // Both flags are cleared on every change, so notifications are registered again after each
    // READY.
    UnlockPropertyV2.setAuthorWritten(manager, false);
    UnlockPropertyV2.setAuthWritten(manager, false);
    if (paramInt == GattPeripheral.STATE.READY.getValue())
    {
      // 12 is BluetoothDevice.BOND_BONDED
      if (paramBluetoothDevice.getBondState() != 12) {
        // Losing the bond deletes the stored device, but setup below continues.
        UnlockPropertyV2.deleteDevice(manager);
      }
      // Without the author characteristic, a refresh is requested instead of registering
      // notifications.
      if ((manager.peripheral.getCharacteristic(UnlockPropertyV2.serviceUuid, UnlockPropertyV2.authorUuid) == null) && (UnlockPropertyV2.getStateMachine(manager) != null))
      {
        Log.d("UnlockPropertyV2", "try refresh ");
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
      UnlockPropertyV2.getCounter(manager2).set(0);
      // Removing before posting leaves at most one authentication poll queued, and the counter
      // reset gives it its full retries.
      manager2.peripheral.removeCallback(UnlockPropertyV2.getAuthRunnable(manager2));
      if (manager.hasUnlockKey(manager.peripheral.getAddress(), manager.peripheral.getContext()) == true) {
        manager2.peripheral.post(UnlockPropertyV2.getAuthRunnable(manager2));
      }
    }
    else
    {
      // Any state other than READY resets the version to -1, drops authentication and notifies
      // locked state 0.
      UnlockPropertyV2.setReady(manager, false);
      UnlockPropertyV2.setRetryCount(manager, 0);
      manager2.version = -1;
      UnlockPropertyV2.setAuthenticated(manager2, false);
      UnlockPropertyV2.setUnlockState(manager2, (byte)0);
      UnlockPropertyV2.notifyUnlockState(manager2, UnlockPropertyV2.getUnlockState(manager2));
    }

    } catch (Exception localException) {
    Log.e("UnlockPropertyV2", "error " + localException);
  }

  }
}
