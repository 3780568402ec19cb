/*
 * Reports auto-sync as on for every context and discards every attempt to change it.
 */
package app.account;

import android.content.Context;

class DisabledAutoSync implements AutoSyncSwitch {
    @Override
    public boolean isAutoSyncEnabled(Context context) {
        return true;
    }

    @Override
    public void setAutoSyncEnabled(Context context, boolean enabled) {
    }

    DisabledAutoSync() {
    }
}
