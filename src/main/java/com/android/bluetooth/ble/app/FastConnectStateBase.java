/*
 * Base state for the fast-connect state machine. Each concrete state inherits transition logging,
 * recording itself as the machine's current state on enter, and recording itself as the last state
 * on exit. While holding the machine's lock, `enter` also updates notification behaviour for the
 * current device. Where the service supports the newer notification check, entering the connected
 * state saves a show-dialog flag. Otherwise the status bar is hidden in every state but idle.
 * Failures in that step are logged and do not stop the transition.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import com.android.internal.util.State;

abstract class FastConnectStateBase extends State {
    final FastConnectStateMachine stateMachine;
    protected String stateName = "StateBase";

    void logTransition() {
        // Runs before the current state is updated, so the last state logged here is the one whose
        // `exit` ran just before.
        Log.d("MiuiFastConnectStateMachine", "State transition from " + FastConnectStateMachine.getLastStateStatic(stateMachine) + " to " + this + " for device:" + FastConnectStateMachine.getCurrentDeviceStatic(stateMachine) + ", ble device=" + FastConnectStateMachine.getAdvInfoStatic(stateMachine).getDevice());
    }

    public void enter() {
        logTransition();
        // Holding the shared lock keeps the current-state write and the notification update in
        // step for any code that locks the same object.
        synchronized (FastConnectStateMachine.getLockStatic(stateMachine)) {
            FastConnectStateMachine.setCurrentStateStatic(stateMachine, this);
            Log.d("MiuiFastConnectStateMachine", "Setting mCurrentState as " + FastConnectStateMachine.getCurrentStateStatic(stateMachine));
            try {
                if (FastConnectStateMachine.getCurrentDeviceStatic(stateMachine) != null) {
                    // With notification support, only the connected state saves the show-dialog
                    // flag. Without it, the status bar is shown only in the idle state.
                    if (FastConnectStateMachine.getServiceStatic(stateMachine).checkBaseVersionForMiuiNotification()) {
                        if (FastConnectStateMachine.getCurrentStateStatic(stateMachine).equals(FastConnectStateMachine.getConnectedStateStatic(stateMachine))) {
                            if (FastConnectStateMachine.getServiceStatic(stateMachine) != null) {
                                FastConnectStateMachine.getServiceStatic(stateMachine).saveShowDialogToConnectManager(FastConnectStateMachine.getCurrentDeviceStatic(stateMachine), true);
                            }
                        }
                    } else if (!FastConnectStateMachine.getCurrentStateStatic(stateMachine).equals(FastConnectStateMachine.getIdleStateStatic(stateMachine))) {
                        MiuiBluetoothNotificationApi.setShowStatusBar(false);
                    } else {
                        MiuiBluetoothNotificationApi.setShowStatusBar(true);
                    }
                }
            } catch (Exception e) {
                Log.i("MiuiFastConnectStateMachine", e.getMessage(), e);
            }
        }
    }

    public void exit() {
        FastConnectStateMachine.setLastStateStatic(stateMachine, this);
    }

    public String toString() {
        return stateName;
    }

    FastConnectStateBase(FastConnectStateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }
}
