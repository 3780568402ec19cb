/*
 * Turns a cloud watermark push into a forced sync request for the headset data provider authority.
 * The request is made only when cloud data is enabled, the push names one of two sync channels and
 * an account exists, and the push fields are passed along as sync extras.
 */
package com.android.bluetooth.ble.app.headset;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import storage.CloudSwitchUtils;

import miui.accounts.ExtraAccountManager;

public class PushReceiver extends BroadcastReceiver {
    private static final String MICLOUD_MIUIBLUETOOTH_PRIVACY_SYNC = "micloud.kit.miuibluetooth.privacy.sync";
    private static final String MICLOUD_MIUIBLUETOOTH_SYNC = "micloud.kit.miuibluetooth.headsetonline.sync";
    private static final String SYNC_EXTRAS_XIAOMI_REQUEST = "xiaomi_request";
    private static final String SYNC_EXTRAS_XIAOMI_REQUEST_PUSH = "push";
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "PushReceiver onReceive");
        String pushType = intent.getStringExtra("pushType");
        String pushName = intent.getStringExtra("pushName");
        String pushData = intent.getStringExtra("pushData");
        // Only requires some action to be present; the action's value is not checked.
        if (intent.getAction() != null) {
            boolean cloudDataEnabled = CloudSwitchUtils.isCloudDataEnabled(context);
            if (cloudDataEnabled && "watermark".equals(pushType) && (TextUtils.equals(pushName, "micloud.kit.miuibluetooth.headsetonline.sync") || TextUtils.equals(pushName, "micloud.kit.miuibluetooth.privacy.sync"))) {
                Log.d(TAG, "receive miuibluettoth push water change");
                Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
                // Without an account the push is dropped, since requestSync needs an account.
                if (xiaomiAccount != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pushType", pushType);
                    bundle.putString("pushName", pushName);
                    bundle.putString("pushData", pushData);
                    Log.d(TAG, "receive push water change pushType: " + pushType + " pushName: " + pushName + " pushData: " + pushData);
                    // Marks the request as push-originated and sets force so the sync runs even
                    // when automatic sync would not start it.
                    bundle.putString(SYNC_EXTRAS_XIAOMI_REQUEST, SYNC_EXTRAS_XIAOMI_REQUEST_PUSH);
                    bundle.putBoolean("force", true);
                    Log.d(TAG, " push change request sync");
                    ContentResolver.requestSync(xiaomiAccount, "com.android.bluetooth.ble.app.headsetdata.provider", bundle);
                }
            }
        }
    }
}
