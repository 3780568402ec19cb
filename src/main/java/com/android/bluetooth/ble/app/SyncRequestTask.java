/*
 * Forces a sync of the headset data provider for the device account when one exists. It then
 * notifies MiuiBleAppReceiver for the given user in either case.
 */
package com.android.bluetooth.ble.app;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import miui.accounts.ExtraAccountManager;

class SyncRequestTask implements Runnable {

    final MiuiBleAppReceiver receiver;

    final Context context;

    final int userId;

    SyncRequestTask(MiuiBleAppReceiver receiver, Context context2, int userId2) {
        this.receiver = receiver;
        this.context = context2;
        this.userId = userId2;
    }

    @Override
    public void run() {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        Bundle bundle = new Bundle();
        // The "force" flag asks ContentResolver to run this sync even if the usual sync settings
        // would not allow it.
        bundle.putBoolean("force", true);
        if (xiaomiAccount != null) {
            ContentResolver.requestSync(xiaomiAccount, "com.android.bluetooth.ble.app.headsetdata.provider", bundle);
            Log.d("MiuiBleAppReceiver", "requestSync to pdc");
        }
        // This call runs even when no account was found and no sync was requested.
        MiuiBleAppReceiver.onSyncRequested(userId);
    }
}
