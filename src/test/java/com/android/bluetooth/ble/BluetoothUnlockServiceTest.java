/*
 * Drives BluetoothUnlockService through its binder the way a caller in another process reaches it:
 * configRssi hand-writes transaction 1's parcel, while setSpecialWatch goes through the local
 * interface. ShadowBinder's calling uid decides whether each call is allowed. The uid moves from
 * the system uid to an unknown app uid and back, and the stored threshold is read again to show
 * that the refused write changed nothing.
 */
package com.android.bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.android.bluetooth.ble.app.IMiuiUnlockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

/**
 * The unlock service as the lock screen binds it: through its binder a system caller stores and
 * reads a device's RSSI threshold and adds the device to the unlock watch; an unknown app is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothUnlockServiceTest {
    /**
     * Must match the interface token that the service's binder checks, or the transaction is
     * rejected.
     */
    private static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IMiuiUnlockService";
    private static final String BAND = "AA:BB:CC:DD:EE:01";

    /** configRssi as a caller in another process sends it: transaction 1. */
    private static int configRssi(IBinder binder, String device, int rssi, boolean isPut) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Both parcels come from the pool and go back in finally, even when an assert fails.
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(device);
            data.writeInt(rssi);
            data.writeBoolean(isPut);
            // Rewinds, so the service reads the token and arguments from the start of the parcel.
            data.setDataPosition(0);
            assertTrue(binder.transact(1, data, reply, 0));
            reply.setDataPosition(0);
            // readException rethrows any exception the service wrote into the reply before the int
            // result is read.
            reply.readException();
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void systemCallerConfiguresThresholdAndWatchOthersAreRefused() throws Exception {
        BluetoothUnlockService service = Robolectric.buildService(BluetoothUnlockService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        IMiuiUnlockService unlock = (IMiuiUnlockService) binder.queryLocalInterface(DESCRIPTOR);

        // 1000 is the system uid, Process.SYSTEM_UID.
        ShadowBinder.setCallingUid(1000);
        // A read (isPut false) ignores the rssi argument; before anything is stored it returns
        // -70.
        assertEquals(-70, configRssi(binder, BAND, 0, false));
        // A put returns 0 on success, and the next read gives back the stored -55.
        assertEquals(0, configRssi(binder, BAND, -55, true));
        assertEquals(-55, configRssi(binder, BAND, 0, false));
        // A put with an empty address is not stored and answers Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, configRssi(binder, "", -55, true));
        assertTrue(unlock.setSpecialWatch(BAND, true));
        assertTrue(unlock.setSpecialWatch("AA:BB:CC:DD:EE:02", true));
        // Watched addresses are kept in default shared preferences under "new_global_unlock" as
        // one space-separated string, in the order added.
        assertEquals(BAND + " AA:BB:CC:DD:EE:02",
                PreferenceManager.getDefaultSharedPreferences(service).getString("new_global_unlock", null));

        // An app the package manager does not know is refused.
        ShadowBinder.setCallingPid(4321);
        // 10123 lies in the app uid range and no package is set for it, so configRssi answers -1
        // and setSpecialWatch answers false.
        ShadowBinder.setCallingUid(10123);
        assertEquals(-1, configRssi(binder, BAND, -40, true));
        assertFalse(unlock.setSpecialWatch("AA:BB:CC:DD:EE:03", true));
        ShadowBinder.setCallingUid(1000);
        // Back as the system caller, the threshold still reads -55, since the refused put of -40
        // stored nothing.
        assertEquals(-55, configRssi(binder, BAND, 0, false));
    }
}
