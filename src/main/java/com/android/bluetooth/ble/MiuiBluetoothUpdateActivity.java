/*
 * Activity hosting UpdateFragment for plugin updates. It reads the version extras, sets the layout
 * and action bar title, creates the fragment on first creation, and registers a receiver for its
 * destroy action. A static weak reference exposes the fragment's plugin download callback through
 * getBaseCallback.
 */
package com.android.bluetooth.ble;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.android.bluetooth.ble.app.plugin.MiuiPluginDownloadCallback;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.LayoutUiModeHelper;

public final class MiuiBluetoothUpdateActivity extends AppCompatActivity {
    public static final String ACTION_DESTROY_ACTIVITY = "com.android.bluetooth.ble.MiuiBluetoothUpdateActivity_destroy";
    /**
     * Shared by all instances; it is set only when a new UpdateFragment is created in onCreate.
     */
    private static WeakReference mCallback = null;
    public final String TAG = "MiuiBluetoothUpdateActivity";
    public String mMiuiXVersion = "";
    public String mStringVersion = "";
    private BroadcastReceiver mReceiver = null;

    private void registerBluetoothReceiver() {
        this.mReceiver = new UpdateActivityReceiver(this, this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DESTROY_ACTIVITY);
        registerReceiver(this.mReceiver, intentFilter, 2);
    }

    /**
     * Returns null when no callback was ever stored or its referent has been collected.
     */
    public static MiuiPluginDownloadCallback getBaseCallback() {
        WeakReference weakReference = mCallback;
        if (weakReference != null) {
            MiuiPluginDownloadCallback miuiPluginDownloadCallback = (MiuiPluginDownloadCallback) weakReference.get();
            if (miuiPluginDownloadCallback != null) {
                return miuiPluginDownloadCallback;
            }
        }
        return null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout UI mode is applied before setContentView inflates the layout.
        LayoutUiModeHelper.autoSetLayoutUiMode(this);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // Absent extras come back as null and replace the empty-string defaults.
                this.mStringVersion = intent.getStringExtra("SETTINGS_VERSION");
                this.mMiuiXVersion = intent.getStringExtra("SETTINGS_MIUIX_VERSION");
            }
            Log.i("MiuiBluetoothUpdateActivity", "onCreate mVersion:" + this.mStringVersion + " mMiuix:" + this.mMiuiXVersion);
            setContentView(R.layout.miui_bluetooth_update);
            ActionBar actionBar = getAppCompatActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.device_update_plugin));
            }
            // On recreation the saved state is non-null, so no second fragment is created and
            // mCallback keeps the value from the earlier creation.
            if (savedInstanceState == null) {
                FragmentTransaction t = getSupportFragmentManager().m();
                UpdateFragment updateFragment = new UpdateFragment();
                mCallback = new WeakReference(updateFragment.getPluginCallback());
                t.b(R.id.container, updateFragment);
                t.i();
            }
            // Registered last inside the try, so an exception in any earlier step leaves mReceiver
            // null, which onDestroy tolerates.
            registerBluetoothReceiver();
        } catch (Exception e) {
            Log.e("MiuiBluetoothUpdateActivity", "error " + e);
        }
    }

    public void onDestroy() {
        Log.d("MiuiBluetoothUpdateActivity", "onDestroy");
        super.onDestroy();
        BroadcastReceiver broadcastReceiver = this.mReceiver;
        // Only a registered receiver is unregistered, then the field is cleared.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            this.mReceiver = null;
        }
    }
}
