/*
 * Activity that shows ForceUpdateFragment as a dialog, passing along the version extras it was
 * started with, and closes itself when the force update destroy broadcast is received. The
 * receiver is registered at the start of onCreate and unregistered in onDestroy.
 */
package com.android.bluetooth.ble;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import miuix.appcompat.app.AppCompatActivity;

public final class MiuiBluetoothForceUpdateActivity extends AppCompatActivity {
    public String mMiuiXVersion = "";
    public String mStringVersion = "";
    private BroadcastReceiver mReceiver = null;

    private void registerBluetoothReceiver() {
        Log.d("MiuiBluetoothForceUpdateActivity", "registerBluetoothReceiver");
        this.mReceiver = new ForceUpdateReceiver(this, this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.bluetooth.ble.MiuiBluetoothForceUpdateActivity_destroy");
        registerReceiver(this.mReceiver, intentFilter, 2);
    }

    public void finishActivity() {
        Log.d("MiuiBluetoothForceUpdateActivity", "checkActivityDestory");
        // Unlike the receiver's finish(), this also removes the task.
        finishAndRemoveTask();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the try block, so it occurs even if reading extras or
        // showing the dialog fails.
        registerBluetoothReceiver();
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // getStringExtra returns null for an absent extra, replacing the empty-string
                // defaults.
                this.mStringVersion = intent.getStringExtra("SETTINGS_VERSION");
                this.mMiuiXVersion = intent.getStringExtra("SETTINGS_MIUIX_VERSION");
            }
            Log.i("MiuiBluetoothForceUpdateActivity", "onCreate mVersion:" + this.mStringVersion + " mMiuix:" + this.mMiuiXVersion);
            new ForceUpdateFragment().show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            Log.e("MiuiBluetoothForceUpdateActivity", "error " + e);
        }
    }

    public void onDestroy() {
        Log.d("MiuiBluetoothForceUpdateActivity", "onDestroy");
        super.onDestroy();
        BroadcastReceiver broadcastReceiver = this.mReceiver;
        // The null check skips unregistering when no receiver is held, and the field is cleared
        // afterwards.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            this.mReceiver = null;
        }
    }
}
