package app.config;

import java.util.Arrays;

/**
 * Clears the app config of one app id and marks it as no longer scheduled.
 */

class ClearAppConfigRunnable implements Runnable {

    final ScheduleCloudHandler handler;
    final String appId;

    ClearAppConfigRunnable(ScheduleCloudHandler handler, String appId) {
        this.handler = handler;
        this.appId = appId;
    }

    @Override
    public void run() {
        AppConfigManager.clearAppConfigs(Arrays.asList(this.appId));
        // Set only after clearing returns, so false is never seen while the clear is still
        // running.
        AppConfigManager.scheduledUpdates.put(this.appId, false);
    }
}
