package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2: a third-party app on the white list (WhiteListProvider answers for it) registers a scan for
 * its device; the scan result for that device is forwarded to the app's callback, and results for
 * devices no app registered are not forwarded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScanTest {
    private static final String APP = "com.example.tracker";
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
    public void whiteListedAppGetsItsDeviceForwarded() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("id", "1");
        row.put("packagename", APP);
        row.put("isBle", 1);
        assertNotNull(context.getContentResolver().insert(WHITE_LIST, row));
        try (Cursor cursor = context.getContentResolver().query(WHITE_LIST, new String[] {"packagename", "isBle"},
                "packagename = ?", new String[] {APP}, null)) {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(1));
        }

        List<String> scanning = new ArrayList<>();
        AppScanManager manager = new AppScanManager(context, new DeviceCallback() {
            @Override
            public void startScan(String packageName) {
                scanning.add(packageName);
            }

            @Override
            public void stopScan(String packageName) {
                scanning.remove(packageName);
            }

            @Override
            public void onConfigsLoaded() {
            }

            @Override
            public void onAppDied(String packageName) {
            }
        });
        RecordingApp app = new RecordingApp();
        manager.registerScanConfig(app, APP, TAG_ADDRESS, "com.example.tracker.FOUND");
        assertEquals(List.of(APP), scanning);

        ThirdPartAppScanCallback callback = new ThirdPartAppScanCallback(manager);
        // The first sighting only starts the 5 s repeat window; the next one after it is forwarded.
        callback.onScanResult(1, resultFor(TAG_ADDRESS, -60));
        AppScanManager.getCallbackMap(manager).put(TAG_ADDRESS, 0L);
        callback.onScanResult(1, resultFor(TAG_ADDRESS, -58));
        callback.onScanResult(1, resultFor("0A:0B:0C:0D:0E:0F", -40));

        assertEquals(List.of(TAG_ADDRESS + "/-58"), app.found);
    }
}
