/*
 * Receives plugin download progress and failure reports for UpdateFragment and shows them on its
 * action button, acting only while the fragment's state is 1.
 */
package com.android.bluetooth.ble;

import android.util.Log;

import com.android.bluetooth.ble.app.plugin.MiuiPluginDownloadCallback;

class UpdateFragmentCallback implements MiuiPluginDownloadCallback {
    final UpdateFragment fragment;

    UpdateFragmentCallback(UpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.android.bluetooth.ble.app.plugin.MiuiPluginDownloadCallback
    public void downloadStatus(int i) {
        try {
            if (UpdateFragment.getState(this.fragment) == 1) {
                String string = this.fragment.getString(R.string.button_downloading);
                // The percentage follows the downloading label directly. For i = 42, the button
                // shows that label followed by "42%".
                UpdateFragment.getActionButton(this.fragment).setText(string + i + "%");
            }
        } catch (Exception e) {
            Log.e("MiuiBluetoothUpdateFragment", "error " + e);
        }
    }

    @Override // com.android.bluetooth.ble.app.plugin.MiuiPluginDownloadCallback
    public void updateFailed() {
        try {
            if (UpdateFragment.getState(this.fragment) == 1) {
                String string = this.fragment.getString(R.string.update_failed);
                UpdateFragment.getActionButton(this.fragment).setText(string);
                // Set back to 0 so that the next click can start a new update.
                UpdateFragment.setState(this.fragment, 0);
            }
        } catch (Exception e) {
            // getString throws once the fragment is detached, and such errors are only logged
            // here.
            Log.e("MiuiBluetoothUpdateFragment", "error " + e);
        }
    }
}
