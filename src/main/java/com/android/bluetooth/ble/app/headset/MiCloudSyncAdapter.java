/*
 * Bridges the system sync framework to CloudSyncManager. Each onPerformSync builds a fresh
 * manager, publishes it in current while it runs and clears it afterwards. A cancel arriving on
 * another thread can therefore reach exactly the sync in progress.
 */
package com.android.bluetooth.ble.app.headset;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.exception.SyncLocalException;

/**
 * Runs one headset record sync per request: a watermark push carries the server's watermark in
 * pushData, any other request syncs from 0. A server failure counts as an I/O error, a local one
 * as a database error.
 */
class MiCloudSyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Volatile because onSyncCanceled is called on a different thread from the one running
     * onPerformSync.
     */
    private volatile CloudSyncManager current;

    MiCloudSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * For example, pushType "watermark" with pushData " 42 " gives 42, and a missing pushData
     * reads as "0". Text that is not a number, or any other pushType, gives 0.
     */
    static long watermarkOf(Bundle extras) {
        if (extras == null || !"watermark".equals(extras.getString("pushType"))) {
            return 0L;
        }
        try {
            return Long.parseLong(extras.getString("pushData", "0").trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        CloudSyncManager manager = new CloudSyncManager(getContext(), watermarkOf(extras));
        // Published before sync starts, so a cancel that comes in during the sync can find this
        // manager.
        current = manager;
        try {
            manager.sync();
        } catch (CloudServerException e) {
            Log.e("MiuiBluetoothSyncManager", "cloud sync failed " + e);
            syncResult.stats.numIoExceptions++;
        } catch (SyncLocalException e) {
            Log.e("MiuiBluetoothSyncManager", "local sync failed " + e);
            syncResult.databaseError = true;
        } finally {
            // Cleared whatever the outcome, so a later cancel never flags a finished manager.
            // Runtime exceptions other than the two caught above still propagate after this runs.
            current = null;
        }
    }

    @Override
    public void onSyncCanceled() {
        CloudSyncManager manager = current;
        if (manager != null) {
            manager.setCanceled(true);
        }
        // The base class also interrupts the sync thread, on top of the flag set above.
        super.onSyncCanceled();
    }
}
