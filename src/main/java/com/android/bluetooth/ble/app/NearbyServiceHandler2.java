/*
 * Handler on a given Looper that sets up the helpers of MiuiNearbyServiceV2 on demand. Message 100
 * registers the scan receiver and creates the XiaoAi scan manager and the headset icon manager,
 * message 101 creates the BrideNex broadcast manager, and other codes are only logged. Each helper
 * is created only while its field is still null, so a repeated message does not replace it.
 */
package com.android.bluetooth.ble.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.bridenex.BrideNexBroadcastManager;

final class NearbyServiceHandler2 extends Handler {
    final MiuiNearbyServiceV2 service;

    public void handleMessage(Message msg) {
        int what = msg.what;
        // Every message is logged here, so an unknown code ends up logged twice.
        Log.d("MiuiNearbyServiceV2", "handleMessage: what: " + what);
        if (what != 100) {
            if (what != 101) {
                Log.d("MiuiNearbyServiceV2", "handleMessage: what: " + what);
            } else {
                MiuiNearbyServiceV2 nearbyService = this.service;
                if (nearbyService.mBrideNexBroadcastManager == null) {
                    nearbyService.mBrideNexBroadcastManager = new BrideNexBroadcastManager(MiuiNearbyServiceV2.getContext());
                } else {
                    Log.d("MiuiNearbyServiceV2", "error: init service but mBrideNexBroadcastManager is not null");
                }
            }
        } else {
            if (MiuiNearbyServiceV2.getScanReceiver(this.service) == null) {
                this.service.registerReceiver();
            }
            if (MiuiNearbyServiceV2.getXiaoAiScanManager(this.service) == null) {
                MiuiNearbyServiceV2.setXiaoAiScanManager(this.service,
                        new MiuiForXiaoAiManager(this.service.getApplicationContext(), MiuiNearbyServiceV2.getContext()));
            } else {
                Log.d("MiuiNearbyServiceV2", "error: init service but mXiaoAiScanManager is not null");
            }
            MiuiNearbyServiceV2 nearbyService = this.service;
            // Unlike the two managers above, an existing headset icon manager is kept without a
            // log line.
            if (nearbyService.mHeadsetIconShowManager == null) {
                nearbyService.mHeadsetIconShowManager = new HeadsetIconShowManager(this.service.getApplicationContext());
            }
        }
    }

    NearbyServiceHandler2(MiuiNearbyServiceV2 miuiNearbyServiceV2, Looper looper) {
        super(looper);
        this.service = miuiNearbyServiceV2;
    }

}
