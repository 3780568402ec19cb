/*
 * Captures the type, payload and name from an AdvertiseDataBuilder and maps them to a result code:
 * 1007 when the status is set and data is present, 1008 otherwise.
 */
package com.android.bluetooth.ble.app;

public class ScanResultInfo {
    NearbyScanCallback listener;
    public byte[] data;
    public String deviceName;
    /**
     * -1 means no status, which isValidData rejects.
     */
    public int status = -1;

    public ScanResultInfo(AdvertiseDataBuilder builder) {
        this.status = builder.type;
        this.data = builder.data;
        this.deviceName = AdvertiseDataBuilder.getName(builder);
    }

    public void setListener(NearbyScanCallback listener) {
        // A null listener is ignored, so any listener set earlier is kept.
        if (listener == null) {
            return;
        }
        this.listener = listener;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getStatus() {
        return this.status;
    }

    public static boolean isValidData(int status, byte[] data) {
        if (status == -1) {
            return false;
        }
        return data != null;
    }

    public static int getResultCode(ScanResultInfo scanResultInfo) {
        // For example, status 0 with non-null data gives 1007; status -1 or null data gives 1008.
        return isValidData(scanResultInfo.getStatus(), scanResultInfo.getData()) ? 1007 : 1008;
    }
}
