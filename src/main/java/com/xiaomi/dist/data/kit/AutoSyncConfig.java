/*
 * Holds one auto-sync flag that request bundles forward to the data service when a config is set
 * for a service id.
 */
package com.xiaomi.dist.data.kit;

public class AutoSyncConfig {
    private boolean autoSync;

    public boolean getAutoSync() {
        return this.autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }
}
