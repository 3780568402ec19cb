package com.android.bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import miui.bluetooth.ble.IBluetoothMiBle;
import miui.bluetooth.ble.IBluetoothMiBleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: a signed client binds the Mi BLE service, registers for a band and hears its state; a
 * property write on the band while it is not connected fails; asking to connect makes the service
 * look for the band; a caller without the app's signature is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMiBleServiceTest {
    private static final String BAND = "11:22:33:44:55:09";

    @Test
    public void clientRegistersAndAWriteOnADisconnectedBandFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The caller is the app itself, signed with the app's certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a")};
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());

        BluetoothMiBleService service = Robolectric.buildService(BluetoothMiBleService.class).create().get();
        IBluetoothMiBle ble = IBluetoothMiBle.Stub.asInterface(service.onBind(new Intent()));
        assertEquals(1, ble.getServiceVersion());

        ParcelUuid client = new ParcelUuid(UUID.randomUUID());
        List<Integer> states = new ArrayList<>();
        ble.registerClient(new Binder(), BAND, client, new IBluetoothMiBleCallback.Stub() {
            @Override
            public void onConnectionState(ParcelUuid id, int state) {
                states.add(state);
            }
        });
        assertEquals(Collections.singletonList(0), states);
        assertFalse(ble.isConnected(BAND));
        assertFalse(ble.setProperty(BAND, client, 5, new byte[]{2}));

        ble.connect(BAND, client);
        shadowOf(Looper.getMainLooper()).idle();
        // The band is not in sight yet, so the service scans for it.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());

        // Another app, signed with another certificate, is refused.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), "com.example.stranger");
        android.content.pm.PackageInfo stranger = new android.content.pm.PackageInfo();
        stranger.packageName = "com.example.stranger";
        stranger.signatures = new Signature[]{new Signature("0badc0de")};
        shadowOf(app.getPackageManager()).installPackage(stranger);
        try {
            ble.isConnected(BAND);
            fail("a caller without the app's signature must be refused");
        } catch (SecurityException expected) {
            assertTrue(expected.getMessage().contains("Signature"));
        }
        service.onDestroy();
    }
}
