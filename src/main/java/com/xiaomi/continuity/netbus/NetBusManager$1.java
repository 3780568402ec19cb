/*
 * ResultReceiver that sets the result bundle's class loader, passes the operation name, code,
 * message and data parcelable to Logger.logFormat, then branches on code 0 versus any other code.
 */
package com.xiaomi.continuity.netbus;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import logging.Logger;

class NetBusManager$1 extends ResultReceiver {
    public String operationName;

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Set before getParcelable so the data Parcelable's class can be resolved.
        resultData.setClassLoader(getClass().getClassLoader());
        Logger.logFormat("NetBusManager", "%s result code:%s, message:%s, data:%s", operationName, resultCode,
                resultData.getString("message"),
                resultData.getParcelable("data"));
        // both branches always end in a NullPointerException
        if (resultCode == 0) {
            resultData.getParcelable("data");
            throw null;
        } else {
            resultData.getString("message");
            throw null;
        }
    }

    protected NetBusManager$1() {
        // With a null Handler, onReceiveResult runs directly on the thread that delivers the
        // result instead of being posted.
        super((Handler) null);
    }
}
