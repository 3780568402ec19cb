/*
 * Holds one shared ParcelUuid, parsed once when the class loads.
 */
package app.ble.broadcast;

import android.os.ParcelUuid;

public class ServiceUuids {
    public static final ParcelUuid uuid = ParcelUuid.fromString("");
}
