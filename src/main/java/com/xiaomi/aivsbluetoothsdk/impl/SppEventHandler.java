/*
 * Drives the SPP side of a BluetoothSpp connection from Bluetooth events, working on the
 * BluetoothDeviceInfo found by the device's EDR device. The connecting device held by BluetoothSpp
 * is shared state. Bond events act only on that device. The adapter turning off, connection events
 * other than status 1, and SPP statuses other than 1 clear it. A completed bond starts the SPP
 * connect, SPP status 2 starts or finishes authentication, and connection status 0 or 5 tears down
 * the SPP link and its send handlers.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import senddata.NewSendDataHandler;

class SppEventHandler implements IBluetoothEventListener {
    final BluetoothSpp spp;

    SppEventHandler(BluetoothSpp bluetoothSpp) {
        this.spp = bluetoothSpp;
    }

    @Override
    public void onAdapterStatus(boolean enable, boolean discovering) {
        // Clearing the pending target means onBondStatus no longer matches any device to it.
        if (!enable) {
            BluetoothSpp.setConnectingDevice(this.spp, null);
        }
    }

    @Override
    public void onDiscoveryStatus(boolean discovering, boolean paired) {
    }

    @Override
    public void onDiscovery(BluetoothDeviceExt deviceExt) {
    }

    @Override
    public void onBondStatus(BluetoothDeviceExt deviceExt, int status) {
        XLog.w("BluetoothSpp",
                "-onBondStatus- device : " + deviceExt + ", status : " + status + ", mConnectingSppDevice : "
                        + BluetoothSpp.getConnectingDevice(this.spp));
        // The lookup below is keyed by the EDR device, so only classic or dual-mode devices that
        // have one are handled.
        if (deviceExt != null && deviceExt.getEdrDevice() != null
                && (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)) {
            BluetoothDeviceInfo info = BluetoothSpp.getEngineImpl(this.spp).getConnectDeviceManager()
                    .getBluetoothDeviceInfo(deviceExt.getEdrDevice());
            // A bond change is acted on only for the current connecting device, and only while its
            // SPP status is neither 2 nor 4.
            if (info == null) {
                XLog.e("BluetoothSpp", "onBondStatus find device not found.");
            } else if (info.getSppStatus() != 2 && info.getSppStatus() != 4 && info.equals(
                    BluetoothSpp.getConnectingDevice(this.spp))) {
                if (status == BluetoothDevice.BOND_BONDED) {
                    // SPP status 1 is logged as a connect already in progress, so a second connect
                    // is not started.
                    if (info.getSppStatus() != 1) {
                        BluetoothSpp.startConnectSppFor(this.spp, info);
                    } else {
                        XLog.w("BluetoothSpp", "onBondStatus: device is connecting spp.");
                    }
                } else if (status == BluetoothDevice.BOND_NONE) {
                    // Bond loss is reported as SPP status 5 only if no connection thread exists.
                    // Bit 512 is ORed into the bond reason: for example, bond reason 3 gives
                    // failed reason 515.
                    if (BluetoothSpp.getConnectionThread(this.spp) == null) {
                        deviceExt.setFailedReason(deviceExt.getBondReason() | 512);
                        BluetoothSpp.getEngineImpl(this.spp).getBluetoothBase()
                                .onSppStatus(info.getDeviceExt(), 5);
                    }
                }
            }
        }
    }

    @Override
    public void onConnection(BluetoothDeviceExt deviceExt, int connectionStatus) {
        // deviceExt must be non-null. A device that tunnels over BLE or lacks an EDR device has no
        // SPP state here.
        if (deviceExt.isUseBleType()) {
            XLog.d("BluetoothSpp", "Device tunnel use ble, no need process spp event");
        } else if (deviceExt.getEdrDevice() == null) {
            XLog.d("BluetoothSpp", "Device not have edr device.no Need process spp event");
        } else {
            BluetoothDeviceInfo deviceInfo = BluetoothSpp.getEngineImpl(this.spp).getConnectDeviceManager()
                    .getBluetoothDeviceInfo(deviceExt.getEdrDevice());
            if (deviceInfo == null) {
                XLog.e("BluetoothSpp", "Fatel Error.get deviceInfo by ext failed");
                return;
            }
            XLog.i("BluetoothSpp", "Device " + deviceExt.getName() + " Status: " + connectionStatus);
            // Read with the negation resolved, this branch runs only when the status is not 1, a
            // connecting device exists, and it has the same EDR device. For example, status 0 for
            // the pending device clears it and stops its authentication, while status 1 leaves it
            // pending.
            if (!(connectionStatus == 1 || BluetoothSpp.getConnectingDevice(this.spp) == null || !BluetoothSpp
                    .getEngineImpl(this.spp).getBluetoothBase()
                    .deviceEqual(deviceExt.getEdrDevice(), BluetoothSpp.getConnectingDevice(this.spp).getEdrDevice()))) {
                BluetoothSpp.setConnectingDevice(this.spp, null);
                BluetoothSpp.getEngineImpl(this.spp).getBluetoothAuth().stopAuthSppDevice(deviceInfo);
            }
            // Statuses 0 and 5 tear the link down: an SPP link in status 1, 2 or 4 is
            // disconnected, then both send handlers are shut down.
            if (connectionStatus == 5 || connectionStatus == 0) {
                if (deviceInfo.getSppStatus() == 2 || deviceInfo.getSppStatus() == 4
                        || deviceInfo.getSppStatus() == 1) {
                    this.spp.disconnectSppDevice(deviceInfo);
                }
                // Each handler is stopped or released before its reference is set to null, so the
                // info no longer holds it afterwards.
                DataHandler sendDataHandler = deviceInfo.getSendDataHandler();
                if (sendDataHandler != null) {
                    sendDataHandler.stopDataHandler();
                    deviceInfo.setSendDataHandler(null);
                }
                NewSendDataHandler newSendDataHandler = deviceInfo.getNewSendDataHandler();
                if (newSendDataHandler != null) {
                    newSendDataHandler.release();
                    deviceInfo.setNewSendDataHandler(null);
                }
            }
        }
    }

    @Override
    public void onHfpStatus(BluetoothDeviceExt deviceExt, int status) {
    }

    @Override
    public void onSystemHfpStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onA2dpStatus(BluetoothDeviceExt deviceExt, int status) {
    }

    @Override
    public void onSystemA2dpStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onBleStatus(BluetoothDeviceExt deviceExt, int status) {
    }

    @Override
    public void onPowerMode(BluetoothDeviceExt deviceExt, int powerMode) {
    }

    @Override
    public void onDeviceCommand(BluetoothDeviceExt deviceExt, CommandBase command) {
    }

    @Override
    public void onDeviceData(BluetoothDeviceExt deviceExt, byte[] data) {
    }

    @Override
    public void onDeviceVoiceData(BluetoothDeviceExt deviceExt, byte[] data) {
    }

    @Override
    public void onError(BluetoothDeviceExt deviceExt, BaseError error) {
    }

    @Override
    public void onSppStatus(BluetoothDeviceExt deviceExt, int status) {
        // deviceExt must be non-null. The status is stored before any branching, so an unknown
        // status that reaches the default case stays recorded.
        BluetoothDeviceInfo deviceInfo = BluetoothSpp.getEngineImpl(this.spp).getConnectDeviceManager()
                .getBluetoothDeviceInfo(deviceExt.getEdrDevice());
        if (deviceInfo == null) {
            XLog.e("BluetoothSpp", "onSppStatus  Error.get deviceInfo by ext failed");
            return;
        }
        deviceInfo.setSppStatus(status);
        // Status 1 returns before the pending target is cleared, so a connect in progress keeps
        // its place.
        if (1 == status) {
            XLog.i("BluetoothSpp", "-onSppStatus- CONNECTION_CONNECTING ");
            return;
        }
        // Any other status ends the pending attempt for this same device; a different pending
        // device is left alone.
        if (BluetoothSpp.getConnectingDevice(this.spp) != null) {
            BluetoothBase base = BluetoothSpp.getEngineImpl(this.spp).getBluetoothBase();
            BluetoothDevice device1 = deviceExt.getEdrDevice();
            BluetoothDevice edrDevice = BluetoothSpp.getConnectingDevice(this.spp).getEdrDevice();
            if (base.deviceEqual(device1, edrDevice)) {
                BluetoothSpp.setConnectingDevice(this.spp, null);
            }
        }
        switch (status) {
            case 0:
                deviceInfo.setSppStatus(0);
                BluetoothSpp.getEngineImpl(this.spp).getBluetoothBase()
                        .onConnection(deviceInfo.getDeviceExt(), status);
                return;
            case 2:
                // Auth stage 3 goes straight to handleSppConnectedEvent and stage 0 starts
                // authentication. Any other stage, such as 1, only logs.
                if (deviceInfo.getAuthStage() != 3) {
                    if (deviceInfo.getAuthStage() == 0) {
                        XLog.i("BluetoothSpp", "-startAuthSppDevice- process begin");
                        BluetoothSpp.getEngineImpl(this.spp).getBluetoothAuth().startAuthSppDevice(deviceInfo);
                        return;
                    }
                    XLog.w("BluetoothSpp", "-startAuthSppDevice- Auth on progress, stage=" + deviceInfo.getAuthStage());
                    return;
                }
                this.spp.handleSppConnectedEvent(deviceInfo);
                return;
            // Like status 0, status 5 is forwarded unchanged to BluetoothBase.onConnection.
            case 5:
                deviceInfo.setSppStatus(5);
                BluetoothSpp.getEngineImpl(this.spp).getBluetoothBase().onConnection(deviceInfo.getDeviceExt(), status);
                return;
            default:
                XLog.e("BluetoothSpp", "onSppStatus : " + deviceExt + " received wrong status: " + status);
                return;
        }
    }
}
