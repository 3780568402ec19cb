/*
 * Shows a confirmation dialog for unbinding a Bluetooth device when started with the UNBIND_DEVICE
 * action, and finishes at once for any other action. The dialog names the device through BleUtils
 * and passes the activity and device to OpenSecuritySettingsListener for the confirm button.
 * Cancel only dismisses. The store is created only on the unbind path and is exposed to helper
 * classes through getStore.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.bluetooth.ble.BaseDialogActivity;
import com.android.bluetooth.ble.BleUtils;

import miuix.appcompat.app.AlertDialog;

public class MiuiBleAppAlertActivity extends BaseDialogActivity {
    private static final String TAG = MiuiBleAppAlertActivity.class.getCanonicalName();
    private BleSettingsStore store;

    /**
     * Package-level accessor for helper classes; it returns null unless onCreate took the unbind
     * path.
     */
    static BleSettingsStore getStore(MiuiBleAppAlertActivity activity) {
        return activity.store;
    }

    static String getTag() {
        return TAG;
    }

    private View buildMessageView(String address) {
        View view = getLayoutInflater().inflate(R.layout.unbind_device_alert_message, null);
        ((TextView) view.findViewById(R.id.message)).setText(address);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if ("com.android.bluetooth.ble.UNBIND_DEVICE".equals(intent.getAction())) {
            this.store = new BleSettingsStore(this);
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("device");
            this.dialogBuilder.setTitle(getString(R.string.unbind_device_alert_title));
            AlertDialog.Builder builder = this.dialogBuilder;
            String string = getString(R.string.unbind_device_alert_content, new Object[]{BleUtils.getDeviceDisplayName(device)});
            // The formatted message, not a device address, is what buildMessageView puts into its
            // text view.
            View buildMessageView = buildMessageView(string);
            builder.setView(buildMessageView);
            this.dialogBuilder.setPositiveButton(R.string.unbind_device_alert_ok, new OpenSecuritySettingsListener(this, device));
            this.dialogBuilder.setNegativeButton(R.string.unbind_device_alert_cancel, null);
            showDialog();
            return;
        }
        finish();
    }
}
