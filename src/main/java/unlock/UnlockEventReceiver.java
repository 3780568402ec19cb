/*
 * Broadcast receiver that feeds screen and bond events into the manager. Screen off sets the
 * authorizing flag, which caps UnlockCheckTask's polling. Screen on clears that flag and resets
 * the pending-state counter that enforces the cap. A bond change that leaves the unlock peripheral
 * unbonded, while an unlock key is stored, deletes the device and drops authentication.
 */
package unlock;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class UnlockEventReceiver extends BroadcastReceiver
{
    final UnlockPropertyV2 manager;

    UnlockEventReceiver(UnlockPropertyV2 manager)
    {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            String action = intent.getAction();
            Log.d("UnlockPropertyV2", "onReceive: action = " + action);
            switch (action)
            {
            default:
                return;
            case "android.intent.action.SCREEN_OFF":
                UnlockPropertyV2.setAuthorizing(this.manager, true);
                return;
            case "android.intent.action.SCREEN_ON":
                UnlockPropertyV2.setAuthorizing(this.manager, false);
                UnlockPropertyV2.setPendingState(this.manager, 0);
                return;
            // Only the bond-state action falls out of the switch to the code below; every other
            // action returns.
            case "android.bluetooth.device.action.BOND_STATE_CHANGED":
            }
            // The device extra is read only for bond-state broadcasts.
            BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // the unlock device lost its bond
            if ((this.manager.hasUnlockKey(this.manager.peripheral.getAddress(), this.manager.peripheral.getContext()) == true) && (device.getAddress().equals(this.manager.peripheral.getAddress())) && (device.getBondState() != BluetoothDevice.BOND_BONDED))
            {
                UnlockPropertyV2.deleteDevice(this.manager);
                UnlockPropertyV2.setAuthenticated(this.manager, false);
                return;
            }
        }
        catch (Exception e)
        {
            Log.e("UnlockPropertyV2", "error " + e);
        }
    }
}
