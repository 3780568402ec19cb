package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * An app binds MiuiNearbyService and registers a scan for its device: a caller on the white
 * list (WhiteListProvider answers for it too) gets the scan started, paused while the device is
 * linked and resumed when the link drops, and its device's result forwarded, results for devices
 * no app registered are not forwarded, and a caller off the list is refused and gets nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScanTest {
    private static final String APP = "com.example.tracker";
    private static final String ALLOWED = "com.xiaomi.mi_connect_service";
    private static final String TAG_ADDRESS = "F0:11:22:33:44:55";
    private static final Uri WHITE_LIST = Uri.parse("content://com.android.bluetooth.ble.whitelistprovider/whitelist");

    /** An app's scan callback that records what it is told. */
    static class RecordingApp extends Binder implements AppConfig {
        final List<String> found = new ArrayList<>();
        int starts;

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            found.add(device.getAddress() + "/" + rssi);
        }

        @Override
        public void onScanStart() {
            starts++;
        }

        @Override
        public void onScanStop() {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    private static ScanResult resultFor(String address, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ScanRecord record = ScanRecord.parseFromBytes(new byte[] {2, 1, 6});
        return new ScanResult(device, record, rssi, 0L);
    }

    @Test
    public void whiteListedAppGetsItsDeviceForwardedAndOtherAppIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("id", "7");
        row.put("packagename", ALLOWED);
        row.put("isBle", 1);
        Uri inserted = context.getContentResolver().insert(WHITE_LIST, row);
        assertNotNull(inserted);
        // The URI the insert returns addresses the row it inserted.
        try (Cursor cursor = context.getContentResolver().query(inserted, new String[] {"packagename"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(ALLOWED, cursor.getString(0));
        }
        try (Cursor cursor = context.getContentResolver().query(WHITE_LIST, new String[] {"packagename", "isBle"},
                "packagename = ?", new String[] {ALLOWED}, null)) {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(1));
        }

        // Apps reach the app scan through the nearby service's binder, which names the caller by its uid.
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setNameForUid(10099, APP);
        shadowOf(context.getPackageManager()).setNameForUid(Process.SYSTEM_UID, ALLOWED);
        MiuiNearbyService service = Robolectric.buildService(MiuiNearbyService.class).create().get();
        MiuiNearbyServiceStub api = (MiuiNearbyServiceStub) service.onBind(new Intent());

        ShadowBinder.setCallingUid(10099);
        RecordingApp refused = new RecordingApp();
        assertEquals(-3, api.setAppConfig(refused, TAG_ADDRESS, "com.example.tracker.FOUND"));

        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        RecordingApp app = new RecordingApp();
        assertEquals(0, api.setAppConfig(app, TAG_ADDRESS, "com.example.FOUND"));

        // The scan manager restarts the LE scan with the app's callback half a second later.
        ScanManager scanManager = MiuiNearbyService.getScanController(service);
        shadowOf(ScanManager.getHandler(scanManager).getLooper()).idleFor(Duration.ofMillis(600));
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        assertEquals(1, scanner.getScanCallbacks().size());
        // While the device is linked its scan is suspended; once the link drops the scan is back.
        for (String action : new String[] {BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED}) {
            context.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(TAG_ADDRESS)));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shadowOf(MiuiNearbyService.getHandler().getLooper()).idle();
            shadowOf(ScanManager.getHandler(scanManager).getLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(action, action.endsWith("DISCONNECTED") ? 1 : 0, scanner.getScanCallbacks().size());
        }
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        // The first sighting only starts the 5 s repeat window; the next one after it is forwarded.
        callback.onScanResult(1, resultFor(TAG_ADDRESS, -60));
        AppScanManager.getCallbackMap(scanManager.ensureAppScanManager()).put(TAG_ADDRESS, 0L);
        callback.onScanResult(1, resultFor(TAG_ADDRESS, -58));
        callback.onScanResult(1, resultFor("0A:0B:0C:0D:0E:0F", -40));

        assertEquals(List.of(TAG_ADDRESS + "/-58"), app.found);
        assertTrue(refused.found.isEmpty());
    }
}
