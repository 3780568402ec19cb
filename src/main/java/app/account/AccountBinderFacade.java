/*
 * Routes account-service binding through one strategy chosen once when the class loads. At SDK
 * environment level 18 or above, the intent-based binder is used; below it, a binder that always
 * reports failure is used.
 */
package app.account;

import android.content.Context;
import android.content.ServiceConnection;

import com.xiaomi.micloudsdk.utils.MiCloudSDKDependencyUtil;

public class AccountBinderFacade {
    private static AccountBinder strategy;

    static {
        if (MiCloudSDKDependencyUtil.SDKEnvironment >= 18) {
            strategy = new ServiceAccountBinder();
        } else {
            strategy = new FallbackAccountBinder();
        }
    }

    /**
     * Under the fallback strategy this returns false without any bind attempt.
     */
    public static boolean bindAccountService(Context context, ServiceConnection serviceConnection) {
        return strategy.bindAccountService(context, serviceConnection);
    }
}
