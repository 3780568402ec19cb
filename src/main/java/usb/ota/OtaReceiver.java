/*
 * Forwards every received broadcast to the OtaHandler as message 6, so connection changes are
 * handled on the OTA looper; once the manager has released its handler, the broadcast is dropped.
 */
package usb.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OtaReceiver extends BroadcastReceiver {
    final OtaManager manager;

    OtaReceiver(OtaManager otaManager) {
        manager = otaManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (OtaManager.getHandler(this.manager) != null) {
            OtaManager.getHandler(this.manager).sendMessageWithObject(6, intent);
        }
    }
}
