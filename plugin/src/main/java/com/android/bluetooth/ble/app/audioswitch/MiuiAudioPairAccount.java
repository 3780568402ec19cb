/*
 * A single static instance marks a pairing in progress. make() replaces it, pairing() reports it,
 * and finish() clears it only while it is still the current one. startPair must follow make. The
 * scan callback then matches advertisements, stops the scan and opens GATT, and the GATT callback
 * asks for the bond and calls finish, which closes the GATT handle.
 */
package com.android.bluetooth.ble.app.audioswitch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

/**
 * Pairs the user's own headset found through the account: scans until an advertisement carries
 * the scrambled account key that the cloud holds for the user, then connects to that device over
 * GATT and bonds it. One pairing runs at a time; it ends when the bond is asked for or the link fails.
 */
public class MiuiAudioPairAccount {
    private static final String TAG = "MiuiAudioPairAccount";
    /**
     * Non-null from make until that instance finishes. Reads and writes happen under the class
     * lock, both in the static methods and in finish.
     */
    private static MiuiAudioPairAccount sInstance;

    private final Context mContext;
    private final BluetoothLeScanner mScanner;
    private String mAccountKeyScrambled;
    private BluetoothGatt mGatt;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] scrambled = MiuiFastConnectHelper.getAccountKeyFromScanResult(result);
            // Advertisements without an account key give null and are skipped. The comparison is
            // on hex text and ignores case, so either letter case from the helper matches.
            if (scrambled != null && MiuiAutoSwitchConst.bytesToHexString(scrambled).equalsIgnoreCase(mAccountKeyScrambled)) {
                Log.d(TAG, "found the device " + result.getDevice().getAddress());
                // Stopping the scan first keeps later results from the same device from opening a
                // second GATT connection and overwriting mGatt.
                mScanner.stopScan(this);
                mGatt = result.getDevice().connectGatt(mContext, false, mGattCallback);
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.getDevice().createBond();
            }
            // finish runs on any failed status, and right after a successful connect once
            // createBond has been asked for. A disconnect reported with a success status leaves
            // the instance active.
            if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_CONNECTED) {
                finish();
            }
        }
    };

    private MiuiAudioPairAccount(Context context) {
        // The application context is kept when there is one, so the static instance does not hold
        // on to the caller's activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    public static synchronized boolean pairing() {
        return sInstance != null;
    }

    public static synchronized MiuiAudioPairAccount make(Context context) {
        sInstance = new MiuiAudioPairAccount(context);
        return sInstance;
    }

    /** Starts scanning for the advertisement whose scrambled key is the scrambled form of accountKey (hex). */
    public void startPair(byte[] keyMaterial, String accountKey) {
        mAccountKeyScrambled = MiuiFastConnectHelper.getScrambledAccountKey(accountKey);
        // Without a scanner, for example when there is no adapter, or with an empty scrambled key,
        // nothing can be matched. The instance then releases itself at once and pairing() becomes
        // false.
        if (mScanner == null || mAccountKeyScrambled.isEmpty()) {
            finish();
            return;
        }
        mScanner.startScan(mScanCallback);
    }

    private void finish() {
        synchronized (MiuiAudioPairAccount.class) {
            if (mGatt != null) {
                mGatt.close();
                mGatt = null;
            }
            // A later make call may already have replaced sInstance, and this check keeps an older
            // instance from clearing the newer one.
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
