/*
 * Connecting state of FastConnectStateMachine. Entering it stops the BLE scan and cancels classic
 * discovery, so neither runs during this state. Message 17 stops the BLE scan again. Message 22
 * resolves the device's connection state, reports it to the client and moves on. It shares the
 * guard and the teardown to Idle with the Connected state, using the same static helpers on the
 * owning machine.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

/**
 * State named "Connecting"; it waits for message 22 to move on to Connected or back to PreCheck.
 */
class ConnectingState  extends UiDisplayingState {
    /**
     * Owning machine, passed to every static helper.
     */
    final FastConnectStateMachine owner3;

    public ConnectingState(final FastConnectStateMachine owner) {
        super(owner);
        this.owner3 = owner;
        this.stateName = "Connecting";
    }

    public void enter() {
        super.enter();
        // Done on every entry, including re-entry from Connected.
        FastConnectStateMachine.stopBleScanStatic(this.owner3);
        FastConnectStateMachine.getBluetoothAdapterStatic(this.owner3).cancelDiscovery();
    }

    public void exit() {
        super.exit();
    }



    @Override
    public boolean processMessage(Message msg) {
        // Same guard as Connected: callback, current device and scan data must all be present.
        if (FastConnectStateMachine.getClientCallbackStatic(this.owner3) != null && FastConnectStateMachine.getCurrentDeviceStatic(this.owner3) != null && FastConnectStateMachine.getAdvInfoStatic(this.owner3).getScanData() != null){
        switch (msg.what) {
            case 17:
                // A scan started while connecting is stopped again, and the message is consumed.
                FastConnectStateMachine.stopBleScanStatic(this.owner3);
                return true;
            // Listed before case 22, default still catches only codes that match no case.
            default:
                return super.processMessage(msg);
            case 22:
                BluetoothDevice dev = (BluetoothDevice) msg.obj;
                // A null device or a different device consumes the message with no effect.
                if (dev == null || !dev.equals(FastConnectStateMachine.getCurrentDeviceStatic(this.owner3))) {
                    return true;
                }
                int deviceConnectState = msg.arg1;
                // Reported states other than 2 defer to the queried state when that is nonzero;
                // e.g. reported 1 with queried 2 becomes 2 and goes to Connected.
                if (deviceConnectState != 2) {
                    int realState = FastConnectStateMachine.getDeviceConnectStateStatic(this.owner3, FastConnectStateMachine.getCurrentDeviceStatic(this.owner3));
                    if (realState != 0) {
                        deviceConnectState = realState;
                    }
                }
                // The client always hears the resolved state before any transition. A final state
                // of 1 leaves the machine in Connecting.
                FastConnectStateMachine.notifyClientStateStatic(this.owner3, dev.getAddress(), deviceConnectState);
                if (2 == deviceConnectState) {
                  this.owner3.transitionTo(FastConnectStateMachine.getConnectedStateStatic(this.owner3));
                } else if (deviceConnectState == 0) {
                    this.owner3.transitionTo(FastConnectStateMachine.getPreCheckStateStatic(this.owner3));
                }
                return true;
        }
    } else {
        Log.e("MiuiFastConnectStateMachine", "mClientCallBack is null");
        // The dialog flag is saved only when the service exists and passes its version check.
        if (FastConnectStateMachine.getServiceStatic(this.owner3) != null && FastConnectStateMachine.getServiceStatic(this.owner3).checkBaseVersionForMiuiNotification()) {
            FastConnectStateMachine.getServiceStatic(this.owner3).saveShowDialogToConnectManager(FastConnectStateMachine.getCurrentDeviceStatic(this.owner3), false);
        }

        // Both paths return to Idle; a failed closeDialog clears with true, a missing callback
        // with false.
        if (FastConnectStateMachine.getClientCallbackStatic(this.owner3) != null) {
            try {
                FastConnectStateMachine.getClientCallbackStatic(this.owner3).closeDialog();
            } catch (RemoteException e) {
                FastConnectStateMachine.clearCurrentDeviceInfoStatic(this.owner3, true);
                Log.e("MiuiFastConnectStateMachine", "RemoteException: " + e);

            }
            this.owner3.transitionTo(FastConnectStateMachine.getIdleStateStatic(this.owner3));
        } else {
            FastConnectStateMachine.clearCurrentDeviceInfoStatic(this.owner3, false);
            this.owner3.transitionTo(FastConnectStateMachine.getIdleStateStatic(this.owner3));

        }

        // The message is consumed whichever teardown path ran.
        return true;
    }
}

}
