/*
 * Appends user-action events to the "mi_home" shared preferences on the looper it is given. The
 * message's what value names the event. Events 1 to 4 also copy device fields from the Bundle in
 * obj, events 5 and 6 store only the event and uid, and other values are ignored. Entries are
 * stored as numbered key groups indexed by a running "count" key.
 */
package com.android.bluetooth.ble.app.mihome;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class PreferenceWriteHandler extends Handler {

    private Context context;

    public PreferenceWriteHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    /**
     * With a stored count of 2, this writes event2, mi_uid2, sctype2, did2, mac2, device_model2
     * and scstatus2, then sets count to 3 so the next event uses index 3.
     */
    private void saveEvent(SharedPreferences preferences, Bundle bundle, int event) {
        try {
            // The uid is the empty string when no mi_uid has been stored yet.
            String uid = preferences.getString("mi_uid", "");
            int count = preferences.getInt("count", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("event" + count, event);
            editor.putString("mi_uid" + count, uid);
            editor.putInt("sctype" + count, bundle.getInt("sctype"));
            editor.putString("did" + count, bundle.getString("did"));
            editor.putString("mac" + count, bundle.getString("mac"));
            editor.putString("device_model" + count, bundle.getString("device_model"));
            editor.putBoolean("scstatus" + count, bundle.getBoolean("scstatus"));
            editor.putInt("count", ++count);
            // commit writes synchronously on this handler's thread. If an exception occurs before
            // this point, nothing is written and count stays unchanged.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the event code and uid under the current index and advances count, without any device
     * fields.
     */
    private void saveEvent1(SharedPreferences preferences, int event) {
        try {
            String uid = preferences.getString("mi_uid", "");

            SharedPreferences.Editor editor = preferences.edit();

            int count = preferences.getInt("count", 0);

            editor.putInt("event" + count, event);
            editor.putString("mi_uid" + count, uid);
            editor.putInt("count", ++count);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message message) {
        try {
            // The preferences are fetched on every message rather than cached in a field.
            SharedPreferences preferences = context.getSharedPreferences("mi_home", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
            switch (message.what) {
                case 1:
                    // A null obj makes saveEvent fail on bundle.getInt, and its own catch prints
                    // the error. An obj that is not a Bundle throws ClassCastException here, which
                    // the outer catch prints.
                    saveEvent(preferences, (Bundle) message.obj, 1);
                    return;
                case 2:
                    saveEvent(preferences, (Bundle) message.obj, 2);
                    return;
                case 3:
                    saveEvent(preferences, (Bundle) message.obj, 3);
                    return;
                case 4:
                    saveEvent(preferences, (Bundle) message.obj, 4);
                    return;
                case 5:
                    saveEvent1(preferences, 5);
                    return;
                case 6:
                    saveEvent1(preferences, 6);
                    return;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
