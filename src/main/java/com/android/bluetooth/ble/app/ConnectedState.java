/*
 * Connected state of FastConnectStateMachine; it uses the machine's static helpers to read and
 * change the shared current device, client callback and scan data. On entry it restarts the scan
 * timeout and posts a delayed message 22 for the current device. It also reports state 2 with the
 * device name to the client. Message 22 resolves the device's real connection state, reports it,
 * and moves to Connecting or PreCheck. If the callback, the device or the scan data is missing,
 * any message closes the client dialog and returns the machine to Idle.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;

class ConnectedState extends UiDisplayingState {
    /**
     * Owning machine, passed to every static helper.
     */
    final FastConnectStateMachine owner2;


    public ConnectedState(FastConnectStateMachine owner) {
        super(owner);
        this.owner2 = owner;
        this.stateName = "Connected";
    }

    public void enter() {
        super.enter();
        // 1000L is the timeout length handed to the machine's scan timer.
        FastConnectStateMachine.startScanTimeoutStatic(this.owner2, 1000L);
       // Message 22 with arg1 0 for the current device, posted after 2500 ms. Because 0 is not 2,
       // handling it queries the real state, so it acts as a delayed re-check of the connection.
       FastConnectStateMachine.sendDelayedMessageStatic(
               this.owner2, 22, 0, 0, FastConnectStateMachine.getCurrentDeviceStatic(owner2), 2500L);
        final CachedBluetoothDevice device = FastConnectStateMachine.getCachedDeviceStatic(this.owner2, FastConnectStateMachine.getCurrentDeviceStatic(this.owner2));
        // The name is sent only when it differs from the address; a name equal to the address is
        // logged as missing and nothing is reported.
        if (device != null && FastConnectStateMachine.getCurrentDeviceStatic(this.owner2) != null) {
            String deviceName = device.getName();
                  if (!deviceName.equals(FastConnectStateMachine.getCurrentDeviceStatic(this.owner2).getAddress())) {
                      FastConnectStateMachine.notifyClientStateWithNameStatic(this.owner2, FastConnectStateMachine.getCurrentDeviceStatic(this.owner2).getAddress(), 2, deviceName);
                  } else {
                       Log.e("MiuiFastConnectStateMachine", "device name is null");
                  }
        }

    }

    public void exit() {
        super.exit();
    }

    public boolean processMessage(Message msg) {
        // All three must be present before any message is handled; otherwise the else branch tears
        // the session down.
        if (FastConnectStateMachine.getClientCallbackStatic(owner2) != null && FastConnectStateMachine.getCurrentDeviceStatic(owner2) != null && FastConnectStateMachine.getAdvInfoStatic(owner2).getScanData() != null) {
            switch(msg.what) {
                case 22:
                    BluetoothDevice device = (BluetoothDevice)msg.obj;
                    // msg.obj must be a BluetoothDevice. A null device or another device consumes
                    // the message with no effect.
                    if (device != null && device.equals(FastConnectStateMachine.getCurrentDeviceStatic(owner2))) {
                    int deviceConnectState = msg.arg1;
                         // A reported state other than 2 is replaced by the queried state unless
                         // that is 0. Example: the 2500 ms re-check arrives with 0. If the query
                         // returns 2, the state stays Connected. If the query returns 0, the state
                         // moves to PreCheck.
                         if (deviceConnectState != 2) {
                             int realState = FastConnectStateMachine.getDeviceConnectStateStatic(owner2, FastConnectStateMachine.getCurrentDeviceStatic(owner2));
                             if (realState != 0) {
                                deviceConnectState = realState;
                             }
                         }

                         FastConnectStateMachine.notifyClientStateStatic(owner2, device.getAddress(), deviceConnectState);
                         // 2 and any value other than 0 or 1 keep the machine in Connected.
                         if (1 == deviceConnectState) {
                          owner2.transitionTo(FastConnectStateMachine.getConnectingStateStatic(owner2));
                         } else if (deviceConnectState == 0) {
                             owner2.transitionTo(FastConnectStateMachine.getPreCheckStateStatic(owner2));
                         }
                     }

                     return true;
             }

                // Messages other than 22 go to UiDisplayingState.
                return super.processMessage(msg);
            } else {
            Log.e("MiuiFastConnectStateMachine", "mClientCallBack is null");
             // The service is told not to show the dialog only when its version check passes.
             if (FastConnectStateMachine.getServiceStatic(this.owner2) != null && FastConnectStateMachine.getServiceStatic(this.owner2).checkBaseVersionForMiuiNotification()) {
                 FastConnectStateMachine.getServiceStatic(this.owner2).saveShowDialogToConnectManager(FastConnectStateMachine.getCurrentDeviceStatic(owner2), false);
             }

             // The callback can still be non-null here when the device or scan data was missing.
             // Info is cleared with true only when closeDialog throws, and with false when there
             // is no callback.
             if (FastConnectStateMachine.getClientCallbackStatic(this.owner2) != null) {
                  try {
                      FastConnectStateMachine.getClientCallbackStatic(this.owner2).closeDialog();
                   } catch (RemoteException e) {
                        FastConnectStateMachine.clearCurrentDeviceInfoStatic(this.owner2, true);
                        Log.e("MiuiFastConnectStateMachine", "RemoteException: " + e);

                  }
             } else {
                 FastConnectStateMachine.clearCurrentDeviceInfoStatic(this.owner2, false);

             }
             // Each path ends in Idle and consumes the message.
             owner2.transitionTo(FastConnectStateMachine.getIdleStateStatic(owner2));

          return true;
        }
    }

}
