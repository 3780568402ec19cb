/*
 * Broadcast receiver that handles two actions for the fast-connect service. A cloud-data action
 * triggers a config refresh. A pairing request, when isBondCreated reports true, is forwarded to
 * the service's handler after 100 ms.
 */
package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

class FastConnectPairingReceiver extends BroadcastReceiver {
    final MiuiFastConnectV2 service;

    FastConnectPairingReceiver(MiuiFastConnectV2 miuiFastConnectV2) {
        this.service = miuiFastConnectV2;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context paramContext, Intent paramIntent) {
        String str2 = paramIntent.getAction();

        char c = '\uffff';

        int i = str2.hashCode();
        if (i != -1609789963) {
            if (i == 93456022 && str2.equals("miui.bluetooth.action.FAST_CONNECT_V5_CLOUD_DATA")) {
                c = 1;
            }
        } else if (str2.equals("miui.bluetooth.ACTION_XFPS_PAIRING_REQUEST")) {
            c = 0;
        }

        if (c != 0) {
            if (c == 1) {
                MiuiFastConnectV2.invokeUpdateV5Config(this.service);
            }
        } else if (MiuiFastConnectV2.isBondCreated(this.service)) {
            Bundle bundle = paramIntent.getExtras();
            // getInt returns 0 when the pairing key extra is absent.
            Log.e("MiuiFastConnectV2", "passkey :" + bundle.getInt("android.bluetooth.device.extra.PAIRING_KEY"));
            Message message = Message.obtain();
            message.what = 105;
            message.setData(bundle);
            synchronized (MiuiFastConnectV2.getHandlerLock(this.service)) {
                MiuiFastConnectV2.getHandler(this.service).sendMessageDelayed(message, 100L);
            }
        }
    }
}
