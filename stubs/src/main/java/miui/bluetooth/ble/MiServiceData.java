// Stand-in: MIUI framework's reader of the Mi service data (UUID 0xFE95) of an advertisement (miui.bluetooth.ble.MiServiceData).
package miui.bluetooth.ble;

import android.os.ParcelUuid;

public final class MiServiceData {
    public static final ParcelUuid MI_SERVICE_UUID = ParcelUuid.fromString("0000fe95-0000-1000-8000-00805f9b34fb");
    private final int frameControl;
    private final int productId;

    private MiServiceData(int frameControl, int productId) {
        this.frameControl = frameControl;
        this.productId = productId;
    }

    /** Frame control and product id are the first two little-endian 16-bit fields; null without them. */
    public static MiServiceData fromScanRecord(ScanRecord record) {
        byte[] data = record == null ? null : record.getServiceData(MI_SERVICE_UUID);
        if (data == null || data.length < 4) {
            return null;
        }
        return new MiServiceData((data[0] & 0xff) | ((data[1] & 0xff) << 8), (data[2] & 0xff) | ((data[3] & 0xff) << 8));
    }

    public int getProductID() {
        return productId;
    }
}
