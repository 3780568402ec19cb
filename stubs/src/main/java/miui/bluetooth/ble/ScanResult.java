// Stand-in: MIUI framework's cached scan result of a Mi BLE device (miui.bluetooth.ble.ScanResult).
package miui.bluetooth.ble;

import android.bluetooth.BluetoothDevice;

public final class ScanResult {
    private final BluetoothDevice device;
    private final ScanRecord scanRecord;
    private final int rssi;
    private final long timestampMillis;
    private final int deviceType;

    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi, long timestampMillis, int deviceType) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampMillis = timestampMillis;
        this.deviceType = deviceType;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }
}
