/*
 * ResultReceiver that formats the service's versionCode and versionName from the result bundle and
 * hands the text to Logger.log under the NetBusManager tag.
 */
package com.xiaomi.continuity.netbus;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import logging.Logger;

class NetBusManager$3 extends ResultReceiver {
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        Logger.log("NetBusManager", String.format("service versionCode:%s, versionName:%s",
                resultData.getInt("versionCode"),
                resultData.getString("versionName")));
        // always ends in a NullPointerException
        throw null;
    }

    protected NetBusManager$3() {
        super((Handler) null);
    }
}
