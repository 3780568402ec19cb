/*
 * Makes, stores and matches fast pair account keys, and starts the GATT pairing link. Keys are
 * kept as uppercase hex in private shared preferences, one entry per device address. A scrambled
 * key found in advertisement service data is traced back to an address by hashing every stored key
 * and comparing the hashes. Pairing progress reaches the state machine only as messages. The
 * static instance is set by make and cleared by cleanUp, and at most one GATT client is held at a
 * time.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.android.bluetooth.ble.app.audioswitch.MiuiAutoSwitchConst;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

/**
 * The plugin's account-key pairing (fast pair V2). An account key is 16 bytes with 0x04 first; the
 * headset advertises it scrambled (the first bytes of its SHA-256) in the fast pair service data,
 * at the account key id position. Keys of paired devices are kept by device address, so a scrambled
 * key seen in an advertisement leads back to the classic device that holds it. Pairing itself goes
 * over GATT and the state machine hears of it through its MSG_NOTIFY_PAIR_* messages.
 * The base reads the instance through the static field mMiuiFastConnectV2 by name.
 */
public class MiuiFastConnectV2 {
    private static final String TAG = "MiuiFastConnectV2_Plugin";
    static final String PREFS_NAME = "miui_fast_connect_v2";
    static final String KEY_PREFIX = "ak_";
    static final int ACCOUNT_KEY_LENGTH = 16;
    static final byte ACCOUNT_KEY_TYPE = 0x04;
    /**
     * The scanned key id and the hashed prefix are cut to this same length, so the two can be
     * compared directly.
     */
    static final int SCRAMBLED_KEY_LENGTH = MiuiAdvDataConstantsV2.ACCOUNT_KEY_ID_LENGTH;

    private static final int MSG_NOTIFY_PAIR_START = 110;
    private static final int MSG_NOTIFY_PAIR_FAILURE = 112;
    private static final int MSG_NOTIFY_CLASSIC_MAC_ADDRESS = 113;

    /**
     * Replaced on each make and set to null by cleanUp, so getInstance returns null before make
     * and after cleanUp.
     */
    public static MiuiFastConnectV2 mMiuiFastConnectV2 = null;

    private final Context mContext;
    private final MiuiDeviceIdSets mDeviceIdSets;
    private final MiuiCloudControl mCloudControl;
    private final SecureRandom mRandom = new SecureRandom();
    /**
     * The only GATT client held; startPair closes the previous one before replacing it.
     */
    private BluetoothGatt mGatt;

    private MiuiFastConnectV2(Context context, MiuiDeviceIdSets deviceIdSets, MiuiCloudControl cloudControl) {
        mContext = context;
        mDeviceIdSets = deviceIdSets;
        mCloudControl = cloudControl;
    }

    static MiuiFastConnectV2 make(Looper looper, MiuiFastConnectService service, MiuiDeviceIdSets deviceIdSets,
            MiuiCloudControl cloudControl) {
        mMiuiFastConnectV2 = new MiuiFastConnectV2(service, deviceIdSets, cloudControl);
        return mMiuiFastConnectV2;
    }

    public static MiuiFastConnectV2 getInstance() {
        return mMiuiFastConnectV2;
    }

    /** The fast connect version the device id's record gives, or 0 for an unknown id. */
    public int getFastconnectVersion(String deviceId) {
        // A null id set gives 0, the same result as an unknown id.
        MiuiDeviceIdInfo info = mDeviceIdSets == null ? null : mDeviceIdSets.getDeviceIdInfo(deviceId);
        return info == null ? 0 : info.getFastconnectVersion();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public byte[] accountKeyGenerator() {
        byte[] key = new byte[ACCOUNT_KEY_LENGTH];
        mRandom.nextBytes(key);
        // Only the first byte is overwritten with the type, so 15 of the 16 bytes stay random.
        key[0] = ACCOUNT_KEY_TYPE;
        return key;
    }

    public byte[] getAccountKey(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        // The lookup key is "ak_" plus the address, for example "ak_" + "AA:BB:CC:DD:EE:FF".
        String hex = prefs().getString(KEY_PREFIX + device.getAddress(), null);
        return hex == null ? null : MiuiAutoSwitchConst.hexStringToBytes(hex);
    }

    /** Keeps the device's account key; an empty key or no device is refused. */
    public boolean uploadAccountKey(BluetoothDevice device, String accountKey, String deviceId) {
        if (device == null || accountKey == null || accountKey.isEmpty()) {
            return false;
        }
        Log.d(TAG, "uploadAccountKey for " + deviceId);
        // A later key for the same address overwrites the earlier one. Locale.US keeps the case
        // mapping independent of the device locale. commit writes synchronously, so the return
        // value says whether the key was stored. The deviceId is only logged.
        return prefs().edit().putString(KEY_PREFIX + device.getAddress(), accountKey.toUpperCase(Locale.US)).commit();
    }

    /** The scrambled account key the advertisement carries, or null when it carries none. */
    public byte[] getAccountKeyFromScanResult(ScanResult result) {
        ScanRecord record = result == null ? null : result.getScanRecord();
        byte[] serviceData = record == null ? null : record.getServiceData(MiuiAdvDataConstantsV2.UUID_SERVICE_FAST_PAIR);
        // Service data too short to reach the key id gives null instead of an out-of-bounds copy.
        if (serviceData == null || serviceData.length < MiuiAdvDataConstantsV2.ACCOUNT_KEY_ID_POS + SCRAMBLED_KEY_LENGTH) {
            return null;
        }
        byte[] scrambled = new byte[SCRAMBLED_KEY_LENGTH];
        System.arraycopy(serviceData, MiuiAdvDataConstantsV2.ACCOUNT_KEY_ID_POS, scrambled, 0, SCRAMBLED_KEY_LENGTH);
        return scrambled;
    }

    /** Hex of the scrambled form of a hex account key; "" when the key is not hex. */
    public String getScrambledAccountKey(String accountKey) {
        if (accountKey == null || accountKey.isEmpty()) {
            return "";
        }
        try {
            // The digest is SHA-1 over the raw key bytes, not over the hex text. Any failure is
            // caught below and gives "".
            byte[] digest = MessageDigest.getInstance("SHA1").digest(MiuiAutoSwitchConst.hexStringToBytes(accountKey));
            byte[] scrambled = new byte[SCRAMBLED_KEY_LENGTH];
            System.arraycopy(digest, 0, scrambled, 0, SCRAMBLED_KEY_LENGTH);
            return Util.bytesToHexString(scrambled);
        } catch (Exception e) {
            Log.e(TAG, "getScrambledAccountKey: " + e);
            return "";
        }
    }

    /** The address of the paired device whose account key scrambles to the given bytes, else null. */
    public String syncFromCloud(byte[] scrambledAccountKey) {
        if (scrambledAccountKey == null) {
            return null;
        }
        // The letter case of bytesToHexString is not fixed here, so the comparison below uses
        // equalsIgnoreCase.
        String wanted = Util.bytesToHexString(scrambledAccountKey);
        // Scans every stored entry and hashes each key; the first match wins. Entries without the
        // "ak_" prefix, or with values that are not strings, are skipped.
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_PREFIX) && entry.getValue() instanceof String
                    && wanted.equalsIgnoreCase(getScrambledAccountKey((String) entry.getValue()))) {
                // Stripping the prefix leaves the bare device address.
                return entry.getKey().substring(KEY_PREFIX.length());
            }
        }
        return null;
    }

    /**
     * Starts pairing with the advertising device over GATT. Once connected, the device's classic
     * address goes to the state machine; a failed link reports the pairing failure.
     */
    public void startPair(BluetoothDevice bleDevice, String deviceId) {
        Log.d(TAG, "startPair " + deviceId);
        // The start message is sent before the null check, so a null device produces a start
        // message followed by a failure message.
        notifyStateMachine(MSG_NOTIFY_PAIR_START, null);
        if (bleDevice == null) {
            notifyStateMachine(MSG_NOTIFY_PAIR_FAILURE, null);
            return;
        }
        if (mGatt != null) {
            // Closing the old client means it sends no more callbacks, so only the newest link
            // reports to the state machine.
            mGatt.close();
        }
        // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces the LE link
        // to the advertising device.
        mGatt = bleDevice.connectGatt(mContext, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Any non-success status is reported as a pairing failure, whatever the new state
                // is, and the client is closed.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    notifyStateMachine(MSG_NOTIFY_PAIR_FAILURE, null);
                    gatt.close();
                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // The address sent is the address of the device this GATT client is connected
                    // to.
                    notifyStateMachine(MSG_NOTIFY_CLASSIC_MAC_ADDRESS, gatt.getDevice().getAddress());
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A clean disconnect only releases the client and reports nothing.
                    gatt.close();
                }
            }
        }, BluetoothDevice.TRANSPORT_LE);
    }

    private void notifyStateMachine(int what, Object obj) {
        // While no state machine exists, messages are dropped.
        MiuiFastConnectStateMachine stateMachine = MiuiFastConnectStateMachine.getInstance();
        if (stateMachine != null) {
            stateMachine.sendMessage(what, obj);
        }
    }

    public void cleanUp() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        // Clearing the static field makes getInstance return null from now on.
        mMiuiFastConnectV2 = null;
    }
}
