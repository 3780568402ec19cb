/*
 * Runnable that asks its CloudConfigStore to update the config for one app id.
 */
package app.update;

import android.text.TextUtils;

class ConfigUpdateTask implements Runnable {
    final CloudConfigStore owner;
    final String appId;

    ConfigUpdateTask(CloudConfigStore owner, String appId) {
        this.owner = owner;
        this.appId = appId;
    }

    @Override
    public void run() {
        // TextUtils.isEmpty is true for both null and "", so neither reaches updateConfig.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        owner.updateConfig(appId);
    }
}
