// Stand-in: MIUI framework's parsed BLE advertisement (miui.bluetooth.ble.ScanRecord); parsing is handed to android.bluetooth.le.ScanRecord.
package miui.bluetooth.ble;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.List;

public final class ScanRecord {
    private final android.bluetooth.le.ScanRecord record;

    private ScanRecord(android.bluetooth.le.ScanRecord record) {
        this.record = record;
    }

    /** Null when the bytes are missing or are no advertisement. */
    public static ScanRecord parseFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        android.bluetooth.le.ScanRecord r = android.bluetooth.le.ScanRecord.parseFromBytes(bytes);
        return r == null ? null : new ScanRecord(r);
    }

    public String getDeviceName() {
        return record.getDeviceName();
    }

    public List<ParcelUuid> getServiceUuids() {
        return record.getServiceUuids();
    }

    public byte[] getServiceData(ParcelUuid uuid) {
        return record.getServiceData(uuid);
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return record.getManufacturerSpecificData();
    }

    public byte[] getBytes() {
        return record.getBytes();
    }
}
