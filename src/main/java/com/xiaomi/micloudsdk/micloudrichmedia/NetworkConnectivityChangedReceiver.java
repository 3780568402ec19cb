/*
 * Recomputes the owning Utils' upload chunk size on each broadcast it receives, so an upload
 * already running uses the new size from its next chunk on.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkConnectivityChangedReceiver extends BroadcastReceiver {

    final Utils owner;

    NetworkConnectivityChangedReceiver(Utils utils) {
        owner = utils;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.mCurrentUploadChunk = owner.getChunkSize(context);
    }
}
