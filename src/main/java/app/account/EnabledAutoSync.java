/*
 * Reads and sets the device-wide master sync flag through ContentResolver; the flag applies to
 * every account, and setting it needs the WRITE_SYNC_SETTINGS permission.
 */
package app.account;

import android.content.ContentResolver;
import android.content.Context;

/** The system's master auto-sync switch. */
class EnabledAutoSync implements AutoSyncSwitch {
    @Override
    public boolean isAutoSyncEnabled(Context context) {
        return ContentResolver.getMasterSyncAutomatically();
    }

    @Override
    public void setAutoSyncEnabled(Context context, boolean enabled) {
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    EnabledAutoSync() {
    }
}
