/*
 * Dialog key listener for ForceUpdateFragment that consumes the back key and lets every other key
 * through.
 */
package com.android.bluetooth.ble;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class ForceUpdateKeyListener implements DialogInterface.OnKeyListener {
    final ForceUpdateFragment fragment;

    ForceUpdateKeyListener(ForceUpdateFragment forceUpdateFragment) {
        this.fragment = forceUpdateFragment;
    }

    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Swallow the back key so the forced update dialog cannot be dismissed.
        if (i != 4) {
            // Returning false leaves other keys to the dialog's default handling, and the true
            // below marks back as consumed.
            return false;
        }
        Log.d("MiuiBluetoothForceUpdateFragment", "get back key, not go back");
        return true;
    }
}
