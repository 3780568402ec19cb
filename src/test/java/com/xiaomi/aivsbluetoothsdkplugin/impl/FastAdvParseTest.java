/*
 * Checks how the engine reads fast-connect advertisements. The first test starts a real scan on
 * the engine, takes the scan callback recorded on the shadow scanner, and feeds it a truncated
 * record and then a full one. Only the full one may produce a discovery, and it must carry the
 * record's vendor and product ids. The second test parses a record directly with other advertising
 * data after it. The third checks that a scan refused while there is no LE scanner does not block
 * the next start. Each scan is stopped in finally.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.provider.Settings;

import com.xiaomi.aivsbluetoothsdkplugin.db.BleScanMessage;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.ScanConfig;
import com.xiaomi.aivsbluetoothsdkplugin.utils.ParseScanData;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMAManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scan hands the engine fast-connect advertisements; it parses them and reports the headset. */
@RunWith(RobolectricTestRunner.class)
public class FastAdvParseTest {

    /**
     * Takes ints so the table can be written as hex literals without casts. Each value is narrowed
     * to its low 8 bits.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** Manufacturer data: company 0x038F, the XIAOAI filter, paired flag, VID/PID, phone address. */
    private static final byte[] RECORD = bytes(
            0x1A, 0xFF, 0x8F, 0x03,
            0x08, 0x00, 0x58, 0x4D, 0x53, 0x4D, 0x41, 0x52, 0x54,
            0x02, 0x01, 0x01,
            0x05, 0x03, 0x27, 0x17, 0x50, 0x1A,
            0x05, 0x02, 0x11, 0x22, 0x33, 0x44);

    @Test
    public void advertisementYieldsTheHeadsetsVendorAndProduct() {
        Context context = RuntimeEnvironment.getApplication();
        // The engine comes from getInstance rather than being built here, so the listener and the
        // scan are removed and stopped in finally.
        BluetoothEngineImpl engine = MiuiMMAManager.getInstance(context).getXm_bluetoothManager();
        EngineListener listener = new EngineListener();
        engine.addEventListener(listener);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        engine.enableSystemBluetooth(true);
        ScanConfig config = new ScanConfig();
        config.setType(0);
        config.setTimeout(10000);
        // -100 lets the -40 results below through.
        config.setRssiThreshold(-100);
        assertEquals(0, engine.startScan(config));
        // Takes the first callback the engine registered on the shadow scanner, so results can be
        // injected without a radio.
        ScanCallback scan = shadowOf(engine.getBluetoothBase().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        try {
            // a record cut short in the middle of a field is refused, not half read
            BluetoothDevice cut = adapter.getRemoteDevice("22:33:44:55:66:01");
            // Cutting at 20 bytes ends the record inside the VID/PID field, just after the VID.
            // The PID and the phone address are missing, and the test expects no discovery from
            // this device.
            scan.onScanResult(1, new ScanResult(cut, ScanRecord.parseFromBytes(Arrays.copyOf(RECORD, 20)), -40, 0));
            BluetoothDevice headset = adapter.getRemoteDevice("22:33:44:55:66:02");
            // Only the full record's device is marked LE. It is the one the test expects to be
            // reported.
            shadowOf(headset).setType(BluetoothDevice.DEVICE_TYPE_LE);
            scan.onScanResult(1, new ScanResult(headset, ScanRecord.parseFromBytes(RECORD), -40, 0));

            assertTrue(HeadsetLink.until(() -> !listener.heard.isEmpty(), 2000));
            // Exactly one entry shows the cut record produced no discovery of its own.
            assertEquals(1, listener.heard.size());
            BluetoothDeviceExt found = (BluetoothDeviceExt) listener.heard.get(0);
            assertEquals(headset, found.getBleDevice());
            assertEquals(0x2717, found.getVendorID());
            assertEquals(0x501A, found.getProductID());
        } finally {
            engine.stopScan();
            engine.removeEventListener(listener);
        }
    }

    @Test
    public void recordsAfterTheManufacturerDataAreNotReadAsItsFields() {
        // a list of 16-bit service UUIDs follows; its type 0x03 is also the vendor data's VID/PID type
        byte[] advert = Arrays.copyOf(RECORD, RECORD.length + 6);
        System.arraycopy(bytes(0x05, 0x03, 0x0A, 0x18, 0x0F, 0x18), 0, advert, RECORD.length, 6);
        BleScanMessage msg = new BleScanMessage();
        // Returns true and fills msg in place.
        assertTrue(ParseScanData.parseBleScanMsg(advert, msg));
        assertEquals(0x2717, msg.getVendorID());
        assertEquals(0x501A, msg.getProductID());
    }

    @Test
    public void scanThatCouldNotStartLeavesTheNextOneFreeToStart() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothEngineImpl engine = MiuiMMAManager.getInstance(context).getXm_bluetoothManager();
        engine.enableSystemBluetooth(true);
        ScanConfig config = new ScanConfig();
        config.setType(0);
        config.setTimeout(10000);
        // airplane mode keeps Bluetooth on but gives no LE scanner
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // The test expects 8194 for a start refused for lack of a scanner. The next call returning
        // 0 shows the refusal did not block a later start.
        assertEquals(8194, engine.startScan(config));
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        try {
            assertEquals(0, engine.startScan(config));
        } finally {
            engine.stopScan();
        }
    }
}
