/*
 * Turns smart cover broadcasts into delayed messages on BleOobHelperService, one message per
 * matching broadcast.
 */
package app.ble.oob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The smart cover receiver of pens that rest in the cover: closing the cover puts the pen into
 * its sleep mode (2016), opening it wakes the pen (2017).
 */
class BleOfflineReceiver extends BroadcastReceiver {
    static final String EXTRA_COVER_CLOSED = "is_smart_cover_closed";
    final BleOobHelperService service;

    BleOfflineReceiver(BleOobHelperService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"miui.intent.action.SMART_COVER".equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as false, so a broadcast without it counts as the cover opening
        // and sends 2017.
        boolean closed = intent.getBooleanExtra(EXTRA_COVER_CLOSED, false);
        Log.d("MiuiBleOobHelperService", "smart cover closed: " + closed);
        // Repeated broadcasts of the same state each queue the message again; nothing here drops
        // duplicates.
        service.sendDelayedMessage(closed ? 2016 : 2017);
    }
}
