/*
 * Listens for broadcasts on behalf of an EasyTetherCoreManager that it holds only weakly, so the
 * receiver does not keep the manager alive. When the LYRA_PROCESS_COMPLETED action arrives and the
 * manager still exists, it runs EasyTetherCoreManager.onStartStatic on it.
 */
package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

public class LyraReceiver extends BroadcastReceiver {
    public WeakReference serviceRef;

    public LyraReceiver(EasyTetherCoreManager service) {
        this.serviceRef = new WeakReference(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // A broadcast with an empty or missing action is logged and ignored.
            if (TextUtils.isEmpty(action)) {
                Log.e("EasyTetherCoreManager", "LyraBroadcastReceiver action is null.");
                return;
            }

            Log.d("EasyTetherCoreManager", "LyraBroadcastReceiver action " + action);
            EasyTetherCoreManager servive = (EasyTetherCoreManager) this.serviceRef.get();
            if (servive != null && "com.xiaomi.action.LYRA_PROCESS_COMPLETED".equals(action)) {
                EasyTetherCoreManager.onStartStatic(servive);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
