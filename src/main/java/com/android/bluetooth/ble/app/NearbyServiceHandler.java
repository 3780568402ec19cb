/*
 * Message loop for MiuiNearbyService on a given looper. Message 100 reparses the fetched lists and
 * registers the receiver if none is held, and 101 starts the easy-tether manager once. Messages
 * 102 to 104 forward requests to that manager when it exists. Message 105 polls every 5 seconds
 * for the Lyra service and schedules 101 once it is found. An exception from any message is
 * printed and swallowed, so the loop keeps running.
 */
package com.android.bluetooth.ble.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class NearbyServiceHandler extends Handler {

    final MiuiNearbyService service;

    NearbyServiceHandler(MiuiNearbyService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            int what = message.what;
            Log.d("MiuiNearbyService", "handleMessage: what: " + what);
            switch (what) {
                case 100:
                    // Both parsers run on every 100, but the receiver is registered only while
                    // none is held.
                    this.service.fetchAndParseList();
                    this.service.ParseBtHalfOnResource();
                    if (MiuiNearbyService.getReceiver(this.service) == null) {
                        this.service.registerReceiver();
                    }
                    break;
                case 101:
                    // Needs both the manager and the service instance; otherwise nothing starts
                    // and the started flag stays as it was.
                    if (MiuiNearbyService.getEasyTetherCoreManager(this.service) == null
                            || MiuiNearbyService.getInstance() == null) {
                        Log.e("MiuiNearbyService", "mEasyTetherCoreManager is null when oncreate");
                        break;
                    }

                    // The started flag makes a repeated 101 a no-op, so onCreate runs only while
                    // the flag is false.
                    if (!MiuiNearbyService.isEasyTetherStarted()) {
                        MiuiNearbyService.getEasyTetherCoreManager(this.service).onCreate();
                        MiuiNearbyService.setEasyTetherStarted(true);
                    }
                    break;
                case 102:
                    if (MiuiNearbyService.getEasyTetherCoreManager(this.service) != null) {
                        MiuiNearbyService.getEasyTetherCoreManager(this.service)
                                .enableAutoConnect((String) message.obj);
                    }
                    break;
                case 103:
                    if (MiuiNearbyService.getEasyTetherCoreManager(this.service) != null) {
                        // Scan requests are forwarded as manager message 112 for 103 and 113 for
                        // 104, with the request object passed unchanged.
                        MiuiNearbyService.getEasyTetherCoreManager(this.service).sendMessageToHandler(112, 0, 0,
                                (ScanRequest) message.obj);
                    }
                    break;
                case 104:
                    if (MiuiNearbyService.getEasyTetherCoreManager(this.service) != null) {
                        MiuiNearbyService.getEasyTetherCoreManager(this.service).sendMessageToHandler(113, 0, 0,
                                (ScanRequest) message.obj);
                    }
                    break;
                case 105:
                    // Polling stops once easy tether has started, or when limited checking is on
                    // and more than 10 checks have run (from a count of 11).
                    if (MiuiNearbyService.isEasyTetherStarted()
                            || (MiuiNearbyService.isLyraCheckLimited()
                            && MiuiNearbyService.getCheckLyraReadyNumbers() > 10)) {
                        Log.d("MiuiNearbyService",
                                "EasyTether finish or lyra service is not ready, mCheckLyraReadyNumbers "
                                        + MiuiNearbyService.getCheckLyraReadyNumbers());
                        break;
                    }

                    // The count goes up before the check, so every attempt adds one whether or not
                    // the service is found.
                    MiuiNearbyService.setCheckLyraReadyNumbers(MiuiNearbyService.getCheckLyraReadyNumbers() + 1);
                    if (MiuiNearbyService.isLyraServiceFound(this.service)) {
                        Log.d("MiuiNearbyService", "found lyra service, start easyTether service.");
                        // Removing the queued message before sending keeps only one pending 101
                        // (or 105) on the service's static handler, each 5000 ms out.
                        MiuiNearbyService.getHandler().removeMessages(101);
                        MiuiNearbyService.getHandler().sendMessageDelayed(MiuiNearbyService.getHandler().obtainMessage(101), 5000L);
                    } else {
                        Log.d("MiuiNearbyService", "not found lyra service, continue to check");
                        MiuiNearbyService.getHandler().removeMessages(105);
                        MiuiNearbyService.getHandler().sendMessageDelayed(MiuiNearbyService.getHandler().obtainMessage(105), 5000L);
                    }
                    break;
                default:
                    Log.d("MiuiNearbyService", "handleMessage: what: " + what);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
