/*
 * ResultReceiver created with no Handler, so results are handled on the delivering thread; its
 * handler reads nothing from the result.
 */
package com.xiaomi.continuity.netbus;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class NetBusManager$2 extends ResultReceiver {
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // always ends in a NullPointerException
        throw null;
    }

    protected NetBusManager$2() {
        super((Handler) null);
    }
}
