/*
 * Takes the service's reply to one request and passes the code, message and decoded entity to the
 * caller's listener, on the handler given to the receiver.
 */
package com.xiaomi.dist.data.kit;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import headset.callback.HeadsetStateListener;

class DBServiceHelper$1 extends ResultReceiver {
    final HeadsetStateListener callback;

    final DBServiceHelper helper;

    DBServiceHelper$1(DBServiceHelper dbServiceHelper, Handler handler, HeadsetStateListener headsetStateListener) {
        super(handler);
        this.helper = dbServiceHelper;
        this.callback = headsetStateListener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle bundle) {
        super.onReceiveResult(resultCode, bundle);
        Log.d("dist-data-DBServiceHelper", "onReceiveResult: resultCode=" + resultCode + ", resultData=" + bundle);
        // Any reply, even a failure, marks the remote service alive. After that, getDataService
        // calls init directly instead of posting an InitRunnable.
        this.helper.remoteServiceAlive = true;
        if (bundle == null) {
            this.callback.onStateChanged(resultCode, null, null);
            return;
        }
        String result = bundle.getString("dist_data_result");
        // A success reply may carry a token binder, which linkTokenBinder watches for death, and
        // the listener gets the first entity's value. A failure passes the message with a null
        // entity.
        if (resultCode == 0) {
            ContentValues parcelable = bundle.getParcelable("dist_data_entity_list");
            IBinder binder = bundle.getBinder("dist_data_token_binder");
            helper.linkTokenBinder(binder);
            callback.onStateChanged(resultCode, result, helper.readFirstValue(parcelable));
        } else {
            this.callback.onStateChanged(resultCode, result, null);
        }
    }
}
