/*
 * Background job that fetches cloud configs for one app id, then sets that app's schedule flag to
 * false.
 */
package app.update;

import java.util.Arrays;

class ClearAppFlagTask implements Runnable {
    final CloudScheduleHandler handler;
    final String appId;

    ClearAppFlagTask(CloudScheduleHandler handler, String appId) {
        this.handler = handler;
        this.appId = appId;
    }

    @Override
    public void run() {
        CloudConfigStore.fetchConfigs(Arrays.asList(appId));
        // The flag is cleared only after fetchConfigs returns; if that call throws, the flag keeps
        // its old value.
        CloudConfigStore.appScheduleFlags.put(appId, false);
    }
}
