/*
 * Re-registers a channel listener after the previous one has died, using the channel manager,
 * callback and context it reads from the shared EasyTetherFrameworkManager through static
 * accessors. It makes up to five attempts and stops at the first one that reports success.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.ServerChannelOptions;

import continuity.ipc.ServiceNameBuilder;

class ChannelListenerRetry implements Runnable {
    ChannelListenerRetry(EasyTetherFrameworkManager smStateMachine) {
        this.manager = smStateMachine;
    }

    final EasyTetherFrameworkManager manager;

    @Override
    public void run() {
        // With no channel manager there is nothing to register against, so the task ends without a
        // single attempt.
        if (EasyTetherFrameworkManager.accessChannelManager(manager) == null) {
            Log.d("EasyTetherFrameworkManager", "mChannelManager is null.");
            return;
        }
        try {
            Log.e("EasyTetherFrameworkManager", "ChannelListener Died.");
            // Makes at most five attempts with a 200 ms sleep before each, so a full run blocks
            // its thread for about one second.
            for (int i = 5; i > 0; i--) {
                Thread.sleep(200L);
                ServiceName registerServiceName = new ServiceNameBuilder()
                        .setIdentifier("LyraAccountApService")
                        .setNamespace("com.xiaomi.bluetooth")
                        .build();
                // The service name and options are built again on every pass, each with the same
                // values.
                ServerChannelOptions options = new ServerChannelOptions(16);
                int ret = EasyTetherFrameworkManager.accessChannelManager(manager)
                        .registerChannelListener(registerServiceName, options,
                                EasyTetherFrameworkManager.accessChannelManagerCallback(manager), EasyTetherFrameworkManager.accessContext(manager).getMainExecutor());

                // Only a return code of 0 counts as success. Any other code is logged and the loop
                // tries again until its five attempts are used up.
                if (ret == 0) {
                    Log.e("EasyTetherFrameworkManager", "registerChannelListener success.");
                    break;
                }
                Log.e("EasyTetherFrameworkManager", "registerChannelListener fail, ret " + ret);
            }
        } catch (Exception e) {
            Log.e("EasyTetherFrameworkManager", "LyraChannelListenerDeathCallbackInternal Caught NullPointerException: " + e.getMessage());
        }
    }
}
