/*
 * Answers one yes-or-no question per device id by looking the id up in the shared DeviceIdSets
 * registry.
 */
package settings;

import android.content.Context;

import com.android.bluetooth.ble.app.DeviceIdInfo;
import com.android.bluetooth.ble.app.DeviceIdSets;

/**
 * The settings side of a fast connect device's "more settings" page: it is offered for a device id
 * whose device id record asks for its more settings to be synced.
 */
public class MoreSettingsHelper {
    public static boolean isSupported(Context context, String deviceId) {
        // A null context or id counts as unsupported rather than failing.
        if (context == null || deviceId == null) {
            return false;
        }
        DeviceIdInfo info = DeviceIdSets.getInstance().getDeviceIdInfo(deviceId);
        // An id the registry does not know yields null and is treated as unsupported.
        return info != null && info.isNeedSyncMoreSettings();
    }
}
