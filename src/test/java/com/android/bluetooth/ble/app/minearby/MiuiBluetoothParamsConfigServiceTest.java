/*
 * Robolectric tests that create the nearby service first and then bind the params config service,
 * casting the binder from onBind straight to its interface. Every call goes in under a calling uid
 * set with ShadowBinder, and each test maps those uids to package names in the shadow package
 * manager beforehand. Whether a set or get call succeeds therefore depends only on which uid is
 * calling. One test retries its write, because that allow-list entry appears on a separate thread.
 */
package com.android.bluetooth.ble.app.minearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.le.ScanFilter;
import android.content.Intent;
import android.os.ParcelUuid;

import com.android.bluetooth.ble.app.IMiuiBluetoothParamsConfigService;
import com.android.bluetooth.ble.app.MiuiNearbyServiceV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The params config service stores a car's config for an app on the
 * nearby service's allow list, hands it back, and refuses an app off the list. The app that
 * the nearby config names is put on the allow list when the service starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiBluetoothParamsConfigServiceTest {
    /**
     * An app-range uid whose package name each test sets before any service starts.
     */
    private static final int ALLOWED_UID = 10077;
    /**
     * Mapped to a package outside the allow list, so it is the refused caller.
     */
    private static final int OTHER_UID = 10078;

    @Test
    public void allowListedAppStoresCarConfigAndOtherAppIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(ALLOWED_UID, "com.xiaomi.mi_connect_service");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(OTHER_UID, "com.example.other");
        // Created before the config service is bound, so that its start-up runs before any call
        // reaches the config service.
        Robolectric.buildService(MiuiNearbyServiceV2.class).create();
        IMiuiBluetoothParamsConfigService service = (IMiuiBluetoothParamsConfigService)
                Robolectric.buildService(MiuiBluetoothParamsConfigService.class).create().get().onBind(new Intent());

        MiuiCarDataInfo info = new MiuiCarDataInfo.Builder().setCarId("car7").setPackagename("com.xiaomi.mi_connect_service")
                .setCarName("SU7").build();

        ShadowBinder.setCallingUid(OTHER_UID);
        // A refused write returns -1 and stores nothing.
        assertEquals(-1, service.setCarDataInfo(info, "AA:BB:CC:11:22:33"));

        ShadowBinder.setCallingUid(ALLOWED_UID);
        // 0 means the record was stored under its car id and package name.
        assertEquals(0, service.setCarDataInfo(info, "AA:BB:CC:11:22:33"));
        MiuiCarDataInfo stored = service.getCarDataInfo("car7", "com.xiaomi.mi_connect_service");
        assertNotNull(stored);
        assertEquals("SU7", stored.getCarName());

        // The allow-list check runs on each call, so a record that exists still reads back as null
        // for a caller off the list.
        ShadowBinder.setCallingUid(OTHER_UID);
        assertNull(service.getCarDataInfo("car7", "com.xiaomi.mi_connect_service"));
    }

    /** A car's scan filter with service data and manufacturer data (no name, no address) comes back as it was stored. */
    @Test
    public void storedScanFilterComesBackWithItsData() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(ALLOWED_UID, "com.xiaomi.mi_connect_service");
        Robolectric.buildService(MiuiNearbyServiceV2.class).create();
        IMiuiBluetoothParamsConfigService service = (IMiuiBluetoothParamsConfigService)
                Robolectric.buildService(MiuiBluetoothParamsConfigService.class).create().get().onBind(new Intent());
        // The service data has no mask, while the manufacturer data carries one. The check below
        // uses List.equals, which compares the filters with ScanFilter.equals, so every field,
        // masks included, must survive storage.
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceData(ParcelUuid.fromString("0000fe95-0000-1000-8000-00805f9b34fb"), new byte[]{5, -6})
                .setManufacturerData(911, new byte[]{1, -2}, new byte[]{-1, 0}).build();
        MiuiCarDataInfo info = new MiuiCarDataInfo.Builder().setCarId("car9").setPackagename("com.xiaomi.mi_connect_service")
                .setScanFilterList(new ArrayList<>(List.of(filter))).build();

        ShadowBinder.setCallingUid(ALLOWED_UID);
        assertEquals(0, service.setCarDataInfo(info, "AA:BB:CC:11:22:33"));
        // The key pair passed to the getter must match the car id and package name that the
        // builder set.
        assertEquals(List.of(filter), service.getCarDataInfo("car9", "com.xiaomi.mi_connect_service").getScanFilterList());
    }

    @Test
    public void appNamedInTheNearbyConfigIsOnTheAllowList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(ALLOWED_UID, "com.teslamotors.tesla");
        Robolectric.buildService(MiuiNearbyServiceV2.class).create();
        IMiuiBluetoothParamsConfigService service = (IMiuiBluetoothParamsConfigService)
                Robolectric.buildService(MiuiBluetoothParamsConfigService.class).create().get().onBind(new Intent());
        MiuiCarDataInfo info = new MiuiCarDataInfo.Builder().setCarId("car8").setPackagename("com.teslamotors.tesla")
                .setCarName("Model 3").build();

        ShadowBinder.setCallingUid(ALLOWED_UID);
        // Starting at -1 makes the loop run at least once and keeps a failure value if no try
        // succeeds.
        int result = -1;
        // The service adds it on a thread of its own.
        for (int i = 0; i < 100 && result != 0; i++) {
            // Up to 100 tries 20 ms apart, about 2 s in all; the loop stops at the first 0.
            Thread.sleep(20);
            result = service.setCarDataInfo(info, "AA:BB:CC:11:22:44");
        }
        assertEquals(0, result);
    }
}
