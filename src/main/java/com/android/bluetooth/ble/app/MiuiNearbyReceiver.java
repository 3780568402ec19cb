/*
 * Turns system broadcasts into scan control for MiuiNearbyService. onReceive only posts a
 * ServiceIntentTask to the service's handler, and handleIntent later runs on that handler rather
 * than inside the broadcast callback. Both scan alarm actions go to the scan controller's
 * onAlarmRequest. ACL connect and disconnect suspend or resume app scanning for that device's
 * address. A user unlock marks the service unlocked and re-arms a delayed handler message. The
 * service is held through a weak reference, so the receiver never keeps it alive.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

class MiuiNearbyReceiver extends BroadcastReceiver {
    private WeakReference<MiuiNearbyService> serviceRef;

    public MiuiNearbyReceiver(MiuiNearbyService service) {
        this.serviceRef = new WeakReference(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Posting moves the work onto the handler's thread, so the broadcast callback returns at
        // once.
        ServiceIntentTask cmd = new ServiceIntentTask(this, context, intent);
        MiuiNearbyService.getHandler().post(cmd);
    }

    private void handleIntent(Context context, Intent intent, WeakReference<MiuiNearbyService> serviceRef) {
        try {
            // This is null once the service has been collected, and it is passed to the static
            // getScanController either way.
            MiuiNearbyService service = serviceRef.get();
            String action = intent.getAction();
            BluetoothDevice device;
            AppScanManager appScanManager;
            String address;
            if ("mibt_third_app_scan".equals(action) && MiuiNearbyService.getScanController(service) != null) {
                MiuiNearbyService.getScanController(service).onAlarmRequest();
            } else if ("mibt_third_app_scan_restart".equals(action) && MiuiNearbyService.getScanController(service) != null) {
                MiuiNearbyService.getScanController(service).onAlarmRequest();
            } else if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                // A broadcast without the device extra is logged and ignored.
                device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (device == null) {
                    Log.i("MiuiNearbyService", "Unexpected error!");
                    return;
                }

                address = device.getAddress();
                if (MiuiNearbyService.getScanController(service) != null) {
                    appScanManager = MiuiNearbyService.getScanController(service).ensureAppScanManager();
                    // When a device drops its ACL link, app scanning for its address resumes; the
                    // connected branch below suspends it.
                    appScanManager.resumeScanFor(address);
                }
            } else if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (device == null) {
                    Log.i("MiuiNearbyService", "Unexpected error!");
                    return;
                }

                address = device.getAddress();
                if (MiuiNearbyService.getScanController(service) != null) {
                    appScanManager = MiuiNearbyService.getScanController(service).ensureAppScanManager();
                    appScanManager.suspendScanFor(address);
                }
            } else if (action.equals("android.intent.action.USER_UNLOCKED")) {
                Log.i("MiuiNearbyService", "receive unlock event.");
                MiuiNearbyService.setUserUnlocked(true);
                // Removing the message before re-sending keeps at most one message 105 pending,
                // and each unlock that arrives while the service is not ready pushes it 5000 ms
                // further out.
                if (MiuiNearbyService.getHandler() != null && !MiuiNearbyService.isReady()) {
                    MiuiNearbyService.getHandler().removeMessages(105);
                    MiuiNearbyService.getHandler().sendMessageDelayed(MiuiNearbyService.getHandler().obtainMessage(105), 5000);
                }
            } else {
                Log.e("MiuiNearbyService", "do not start/stop scan for " + MiuiNearbyService.getScanController(service));
            }
        } catch (Exception e) {
            // Any exception is logged rather than thrown from the handler. This includes the one
            // raised when an intent has no action and reaches the first action.equals call.
            Log.e("MiuiNearbyService", "error " + e);
        }

    }

    // Accessors used by the task posted from onReceive.
    static WeakReference getServiceRef(MiuiNearbyReceiver receiver) {
        return receiver.serviceRef;
    }

    static void dispatchIntent(MiuiNearbyReceiver receiver, Context context, Intent intent, WeakReference serviceRef) {
        receiver.handleIntent(context, intent, serviceRef);
    }
}
