/*
 * Exposes reading and setting the auto-sync switch through one strategy fixed at class load.
 * EnabledAutoSync is used when the SDK environment level is at least 18; otherwise
 * DisabledAutoSync is used, which reports true and ignores writes.
 */
package app.account;

import android.content.Context;

import com.xiaomi.micloudsdk.utils.MiCloudSDKDependencyUtil;

public class AutoSyncFacade {
    private static AutoSyncSwitch strategy;

    static {
        if (MiCloudSDKDependencyUtil.SDKEnvironment >= 18) {
            strategy = new EnabledAutoSync();
        } else {
            strategy = new DisabledAutoSync();
        }
    }

    public static boolean isAutoSyncEnabled(Context context) {
        return strategy.isAutoSyncEnabled(context);
    }

    public static void setAutoSyncEnabled(Context context, boolean enabled) {
        strategy.setAutoSyncEnabled(context, enabled);
    }
}
