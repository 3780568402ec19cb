/*
 * Dialog click listener for the easytether auto-connect activity; on a click it only writes a
 * debug line saying cancel was pressed, and it keeps the activity passed in when it was built.
 */
package com.android.bluetooth.ble.app;

import android.content.DialogInterface;
import android.util.Log;

class CancelClickListener implements DialogInterface.OnClickListener {
    final EasytetherAutoConnectActivity activity;

    CancelClickListener(EasytetherAutoConnectActivity easytetherAutoConnectActivity) {
        this.activity = easytetherAutoConnectActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        Log.d("EasytetherAutoConnectActivity", "onClick(): cancel");
    }
}
