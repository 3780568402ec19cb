/*
 * Turns system Bluetooth broadcasts into calls on the shared BluetoothBase: adapter on and off,
 * bond changes, HFP and A2DP connection and active-device changes, UUID results and ACL link
 * events. Most branches read the BluetoothDevice extra, look it up in the engine's connect-device
 * manager, and pass the stored device's ext to a BluetoothBase callback. Bond changes are handed
 * to a BondStateTask on a new thread, while every other branch runs on the receiver's thread.
 * Devices the manager does not know are mostly skipped; the exceptions are ACL connects and the
 * system-level HFP and A2DP callbacks.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class BluetoothStateReceiver extends BroadcastReceiver {

    /**
     * Set once at construction; BondStateTask reads this field to reach the same BluetoothBase.
     */
    final BluetoothBase base;
    BluetoothStateReceiver(BluetoothBase base) {
        this.base = base;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent or an empty action ends handling here, so the string switch below never
        // gets a null, which would throw.
        final String action = intent == null ? null : intent.getAction();
        if (TextUtils.isEmpty(action)) return;


        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                if (base.mBluetoothAdapter != null) {
                    // The state is read from the adapter when the broadcast arrives, not from the
                    // intent extra. If the adapter field is null the broadcast is dropped.
                    // Transitional states fall to default and do nothing.
                    final int state = base.mBluetoothAdapter.getState();
                    XLog.i("BluetoothBase", "recv action : ACTION_STATE_CHANGED, state : " + state);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            // On STATE_OFF, listeners are told first and the base's off handling
                            // runs second. Only then are all stored device infos removed, so the
                            // first two steps run while the device infos are still stored.
                            base.onAdapterStatus(false, BluetoothBase.getAdapterStatusExtra(base));
                            BluetoothBase.handleAdapterOff(base);
                            BluetoothBase.getEngineImpl(base).getConnectDeviceManager().removeAllBluetoothDeviceInfo();

                            break;
                        case BluetoothAdapter.STATE_ON:

                            base.onAdapterStatus(true, BluetoothBase.getAdapterStatusExtra(base));
                            break;
                        default:
                            break;
                    }
                }
                break;


            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                // Each bond broadcast starts its own thread, so the lookup and the onBondStatus
                // call run off the receiver thread. Two quick broadcasts may be handled in either
                // order.
                new Thread(new BondStateTask(this, intent)).start();
                break;

            case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED":
                String name = intent.getStringExtra("android.bluetooth.device.extra.NAME");
                if (name!= null && "fake_hfp_broadcast".equals(name)) {
                    // 伪造的广播，直接过滤
                    XLog.i("BluetoothBase", "Fake hfp connection state broadcast,return");
                    return;
                }

                BluetoothDevice btDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (btDevice != null) {
                    try {
                        // A missing state extra gives -1. Only devices the manager knows get
                        // onHfpStatus with their ext, but onSystemHfpStatus gets the raw device
                        // either way. Any exception is logged and ends handling.
                        int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                        BluetoothDeviceInfo deviceInfo = BluetoothBase.getEngineImpl(base).getConnectDeviceManager().getBluetoothDeviceInfo(btDevice);
                        if (deviceInfo != null) {
                            XLog.i("BluetoothBase", "onReceive: hfp ACTION_CONNECTION_STATE_CHANGED device : " + deviceInfo.getName() + ", state : " + state);
                            base.onHfpStatus(deviceInfo.getDeviceExt(),state);
                        }
                        base.onSystemHfpStatus(btDevice,state);
                    } catch (Exception e) {
                        e.printStackTrace();
                        XLog.e("BluetoothBase", "onReceive: hfp ACTION_CONNECTION_STATE_CHANGED " + e.getMessage(), e);
                        return;
                    }

                }
                break;
            case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":
                btDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (btDevice != null) {
                    try {
                        // Same flow as the HFP branch, but with no fake-broadcast filter. Stored
                        // devices get onA2dpStatus, and every non-null device gets
                        // onSystemA2dpStatus.
                        int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                        BluetoothDeviceInfo deviceInfo = BluetoothBase.getEngineImpl(base).getConnectDeviceManager().getBluetoothDeviceInfo(btDevice);
                        if (deviceInfo != null) {
                            XLog.i("BluetoothBase", "onReceive: a2dp ACTION_CONNECTION_STATE_CHANGED device : " + deviceInfo.getName() + ", state : " + state);
                            base.onA2dpStatus(deviceInfo.getDeviceExt(), state);
                        }
                        base.onSystemA2dpStatus(btDevice,state);
                    } catch (Exception e) {
                        e.printStackTrace();
                        XLog.e("BluetoothBase", "onReceive: a2dp ACTION_CONNECTION_STATE_CHANGED " + e.getMessage(), e);
                        return;
                    }
                }
                break;


            case BluetoothDevice.ACTION_UUID:

                btDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // A missing device, or one the manager does not know, ends handling with no
                // callback. So onDeviceUuidsDiscovery only ever sees stored device infos.
                if (btDevice == null) return;
                Parcelable[] uuids = intent.getParcelableArrayExtra("android.bluetooth.device.extra.UUID");
                BluetoothDeviceInfo deviceInfo = BluetoothBase.getEngineImpl(base).getConnectDeviceManager().getBluetoothDeviceInfo(btDevice);
                if (deviceInfo == null) {
                    XLog.w("BluetoothBase", "onReceive: ACTION_UUID no device :" + btDevice.getAddress() + "on list");
                    return;
                }

                // The device type on the stored info is refreshed before either UUID callback.
                deviceInfo.setType(btDevice.getType());
                if (uuids == null) {
                    // A null UUID array is passed on as null, not as an empty array.
                    base.onDeviceUuidsDiscovery(deviceInfo, null);
                    XLog.i("BluetoothBase", "onReceive: ACTION_UUID no uuids");
                    return;
                }
                ParcelUuid[] parcelUuids = new ParcelUuid[uuids.length];
                for (int i = 0; i < uuids.length; i++) {
                    // Each Parcelable is rebuilt as a ParcelUuid from its string form, which keeps
                    // the length and order of the extra.
                    parcelUuids[i] = ParcelUuid.fromString(uuids[i].toString());
                    XLog.i("BluetoothBase", "onReceive: ACTION_UUID " + parcelUuids[i].toString());
                }
                base.onDeviceUuidsDiscovery(deviceInfo, parcelUuids);
                break;


            case BluetoothDevice.ACTION_ACL_CONNECTED:
                btDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (btDevice == null) {
                    return;
                }
                deviceInfo = BluetoothBase.getEngineImpl(base).getConnectDeviceManager().getBluetoothDeviceInfo(btDevice);
                if (deviceInfo == null) {
                    XLog.i("BluetoothBase", "onConnection Find device :" + btDevice + " not exist.");
                    // Unlike the other branches, an unknown device is not skipped here. A
                    // BluetoothDeviceInfo is built from it so that its BLE status can still be
                    // reported.
                    deviceInfo = new BluetoothDeviceInfo(btDevice);
                }
                XLog.i("BluetoothBase", "onReceive: ACTION_ACL_CONNECTED,  device : " + deviceInfo);
                // Only LE and dual-mode devices report BLE status; a classic-only link is just
                // logged.
                if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE || btDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    base.onBleStatus(deviceInfo.getDeviceExt(),4);
                }
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                btDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (btDevice == null) {
                    return;
                }
                XLog.w("BluetoothBase", "onReceive: ACTION_ACL_DISCONNECTED, device:" + btDevice.getName() + " type:" + btDevice.getType());

                deviceInfo = BluetoothBase.getEngineImpl(base).getConnectDeviceManager().getBluetoothDeviceInfo(btDevice);
                // Devices the manager does not know are ignored on disconnect.
                if (deviceInfo == null) {
                    return;
                }
                if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE || btDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    base.onBleStatus(deviceInfo.getDeviceExt(),0);
                }

                // A dual-mode device matches both checks, so it gets the BLE status report and
                // also the EDR connecting-status reset.
                if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC
                        || btDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    BluetoothBase.getEngineImpl(base).getBluetoothEdr().resetEdrConnectingStatus(deviceInfo.getDeviceExt());
                }
                break;
            case "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED": {
                btDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (btDevice != null) {
                    XLog.w("BluetoothBase", "onReceive: A2DP_ACTION_ACTIVE_DEVICE_CHANGED, device:" + btDevice.getName() + " type:" + btDevice.getType());
                    // Only the A2DP active-device change is forwarded. The HFP active-device and
                    // A2DP playing-state branches below only log.
                    base.onActiveDeviceChanged(btDevice);
                }
            }
            break;
            case "android.bluetooth.hfp.profile.action.ACTIVE_DEVICE_CHANGED": {
                btDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (btDevice != null) {
                    XLog.w("BluetoothBase", "onReceive: HFP_ACTION_ACTIVE_DEVICE_CHANGED, device:" + btDevice.getName() + " type:" + btDevice.getType());
                }

                break;
            }
            case "android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED": {
                btDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (btDevice != null) {
                    int  connectionState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                    XLog.w("BluetoothBase", "onReceive: ACTION_PLAYING_STATE_CHANGED, device:" + btDevice.getName() + " state:" + connectionState);

                }

                break;
            }
        }
    }
}
