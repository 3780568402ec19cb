/*
 * Returns a Context backed by device-protected storage, built from the given one.
 */
package compat;

import android.content.Context;

class DeviceStorageContext {
    static Context createDeviceProtectedContext(Context context) {
        return context.createDeviceProtectedStorageContext();
    }
}
