/*
 * Each newer ring starts an unfiltered low-latency BLE scan if none is running and moves its end
 * to ten seconds from now; stop, run by that timer or called directly, ends the scan. Every
 * manufacturer-data entry of every result is offered to BroadcastProtocol, and any entry it can
 * read replaces lastState.
 */
package app.ble.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

/**
 * Follows a ring that the sensor hub saw on another device: it scans for that device's broadcasts
 * for a while and keeps the last one that BroadcastProtocol can read with the shared keys.
 */
public class BroadcastScanner {
    private static final String TAG = "BroadcastScanner";
    static final long SCAN_MILLIS = 10000L;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String ringName;
    /**
     * Starts at -1 so the first ring with sequence 0 or more is taken; stop does not reset it.
     */
    private int ringSequence = -1;
    private DeviceState lastState;
    private BluetoothLeScanner scanner;
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvertisement(result.getScanRecord());
        }
    };
    private final Runnable stopTask = this::stop;

    BroadcastScanner(Context context) {
        this.context = context;
    }

    /** A ring seen again with the same or an older sequence is ignored. */
    public synchronized void onNewRing(String name, int sequence) {
        if (sequence <= ringSequence) {
            return;
        }
        // The ring is recorded before Bluetooth is checked, so even with the adapter off the same
        // sequence is ignored later.
        ringName = name;
        ringSequence = sequence;
        Log.d(TAG, "onNewRing " + name + " seq " + sequence);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        // A running scan is reused, and only the stop timer is moved.
        if (scanner == null) {
            scanner = adapter.getBluetoothLeScanner();
            if (scanner == null) {
                return;
            }
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        }
        handler.removeCallbacks(stopTask);
        // Removing the old stop first keeps a single pending one; rings at 0 s and 4 s end the
        // scan at 14 s.
        handler.postDelayed(stopTask, SCAN_MILLIS);
    }

    void onAdvertisement(ScanRecord record) {
        SparseArray<byte[]> data = record == null ? null : record.getManufacturerSpecificData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            // Parsing runs outside the lock, which is taken only to store a result.
            DeviceState state = BroadcastProtocol.parseProtocol(data.valueAt(i), context);
            if (state != null) {
                synchronized (this) {
                    lastState = state;
                }
            }
        }
    }

    public synchronized void stop() {
        handler.removeCallbacks(stopTask);
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (Exception e) {
                // A failed stopScan is logged and the scanner is still dropped, so the next ring
                // starts a fresh scan.
                Log.e(TAG, "stopScan", e);
            }
            scanner = null;
        }
    }
}
