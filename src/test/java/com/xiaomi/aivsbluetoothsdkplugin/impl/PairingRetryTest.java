/*
 * Checks that a headset whose first pairing attempt ends unbonded can be registered again, bond,
 * connect and pass the auth. Each loop pass registers the device, waits up to 3 s for a bond, then
 * forces the outcome into the shadow and broadcasts the bond change. The first pass ends with none
 * and the second with bonded. Only then is the GATT link offered the service, connected and taken
 * through HeadsetAuth.pass.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.bluetooth.mma.plugin.MiuiMMARegisterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In a class of its own because the SDK engine keeps the first test's context: a headset
 * whose first pairing failed connects and passes the auth once it pairs.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingRetryTest {

    @Test
    public void headsetPairedOnTheSecondAttemptPassesTheAuth() {
        Context context = RuntimeEnvironment.getApplication();
        HeadsetAuth.startHelperService(context);
        BluetoothDevice device = context.getSystemService(BluetoothManager.class).getAdapter()
                .getRemoteDevice("11:22:33:44:55:AC");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        Intent bondChanged = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        MiuiMMARegisterManager mma = MiuiMMARegisterManager.getInstance(context);
        for (int bondState : new int[]{BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED}) {
            // the phone asks to pair; the user then declines (none), or accepts (bonded)
            shadowOf(device).setCreatedBond(true);
            // No event callback is given, and the cast fixes the type of the null argument for the
            // call.
            mma.registerMMAService(device, 0x2717, 0x501A, 1, (MiuiMMARegisterManager.MMAServiceEventLocalCallback) null);
            // The result is not checked, because the bond state is set by hand right after either
            // way.
            HeadsetLink.until(() -> device.getBondState() == BluetoothDevice.BOND_BONDED, 3000);
            shadowOf(device).setCreatedBond(false);
            shadowOf(device).setBondState(bondState);
            // The same intent serves both passes: it names only the device, and the new state is
            // the one just set on the shadow.
            context.sendBroadcast(bondChanged);
            HeadsetLink.idle();
        }
        // Expects the register calls to have opened a GATT for the device; get(0) takes the first
        // one.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic notify = HeadsetAuth.offerMmaService(gatt);
        shadowOf(gatt).notifyConnection(device.getAddress());
        // Feeds each frame in the same way as HeadsetLink.deviceSends; the test has no assertion
        // of its own, so its outcome is whatever pass checks.
        HeadsetAuth.pass(gatt, frame -> {
            notify.setValue(frame);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        });
    }
}
