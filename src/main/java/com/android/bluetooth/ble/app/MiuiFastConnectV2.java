/*
 * Runs one fast pair session at a time from a singleton. startPair picks the shared secret and
 * opens an LE GATT connection. The handler on the given looper then enables notifications and
 * writes encrypted requests, and the outcome goes to the service's state machine as messages.
 * Account keys are hex strings in a private preferences file, keyed by "ak_" plus the device
 * address, so a lookup by scrambled key scans every entry. GATT attributes, the secret key and the
 * pairing flags are instance fields that static accessors expose to other classes of the package.
 * closeGatt drops queued handler messages and the connection; it runs at the start of each
 * startPair and when pairing finishes.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * The base app's fast pair seeker (V2). A headset that advertises the fast connect service data
 * with type 1 carries a scrambled account key (5 bytes at position 6). Pairing runs over GATT:
 * the key-based pairing request is AES encrypted with the shared secret, the headset answers with
 * its classic address (the state machine then bonds it, message 113), the pairing passkeys are
 * exchanged encrypted (114 same / 115 different), and the headset's account key notification is
 * kept for the device (116). Account keys are kept by device address; a scrambled key seen in an
 * advertisement leads back to the address that holds it.
 */
public class MiuiFastConnectV2 {
    private static final String TAG = "MiuiFastConnectV2";
    private static final String PREFS_NAME = "miui_fast_connect_v2";
    private static final String KEY_PREFIX = "ak_";
    /**
     * The kept account key is used directly as mSecretKey, so it is also the AES key length for
     * encryptBlock and handleCreateBond.
     */
    private static final int ACCOUNT_KEY_LENGTH = 16;
    /**
     * The scrambled key sits at service data bytes 6 to 10, and getAccountKeyFromScanResult copies
     * exactly these five.
     */
    private static final int SCRAMBLED_KEY_POS = 6;
    private static final int SCRAMBLED_KEY_LENGTH = 5;

    /**
     * Messages 102 to 105 and 117 are handled by this class's own handler in handlePairingMessage;
     * 110 to 113 go to the state machine through sendStateMessage.
     */
    static final int MSG_ENABLE_KBP_CCCD = 102;
    static final int MSG_ENABLE_PASSKEY_CCCD = 103;
    static final int MSG_START_KBP_NEGOTIATION = 104;
    static final int MSG_PAIRING_REQUEST = 105;
    static final int MSG_NOTIFY_PAIR_START = 110;
    static final int MSG_NOTIFY_PAIR_SUCCESS = 111;
    static final int MSG_NOTIFY_PAIR_FAILURE = 112;
    static final int MSG_NOTIFY_CLASSIC_MAC_ADDRESS = 113;
    static final int MSG_ENABLE_ACCOUNTKEY_CCCD = 117;

    /**
     * Replaced only in createInstance under the class lock; getInstance returns null until the
     * first call.
     */
    private static MiuiFastConnectV2 sInstance;

    private final MiuiFastConnectService mService;
    private final Handler mHandler;
    /**
     * Guards posting to and clearing mHandler, so closeGatt's removal of pending messages and a
     * delayed post from invokeSendMessageDelayed happen one after the other.
     */
    private final Object mHandlerLock = new Object();
    private final SecureRandom mRandom = new SecureRandom();
    private final FastConnectPairingReceiver mPairingReceiver;
    private BluetoothGatt mGatt;
    /**
     * Raw list that is stored and read only through setServiceList and getServiceList; this class
     * never looks inside it.
     */
    private List mServiceList;
    /**
     * These attributes are filled through the static setters, and handlePairingMessage treats any
     * that are still null as not found: it skips that step, or fails it for negotiation.
     */
    private BluetoothGattCharacteristic mKeyBasedPairingCharacteristic;
    private BluetoothGattDescriptor mKeyBasedPairingDescriptor;
    private BluetoothGattCharacteristic mPasskeyCharacteristic;
    private BluetoothGattDescriptor mPasskeyDescriptor;
    private BluetoothGattCharacteristic mAccountKeyCharacteristic;
    private BluetoothGattDescriptor mAccountKeyDescriptor;
    private BluetoothDevice mBleDevice;
    /**
     * The key used to encrypt every request and decrypt the response in this session; startPair
     * chooses it.
     */
    private byte[] mSecretKey;
    /**
     * The three passkey bytes from the last pairing request, kept for getSeekerPasskey.
     */
    private byte[] mSeekerPasskey;
    /**
     * Classic device built from the key-based pairing response; finishPairing and cleanUp do not
     * reset it.
     */
    private BluetoothDevice mUploadTarget;
    private String mUploadExtra;
    /**
     * True from an accepted key-based pairing response until startPair, finishPairing or cleanUp
     * resets it.
     */
    private boolean mBondCreated;
    /**
     * The JSON part of the V5 cloud setting, or null when the setting is absent or has no "_{"
     * marker.
     */
    private String mV5Config;
    /**
     * Set by createInstance right after construction, so version lookups before that report 0.
     */
    private DeviceIdSets mDeviceIdSets;

    private MiuiFastConnectV2(Looper looper, MiuiFastConnectService service) {
        mService = service;
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                handlePairingMessage(msg);
            }
        };
        // The receiver is given this instance and is registered as exported for the
        // pairing-request and V5 cloud data actions, so senders outside this app can deliver them.
        mPairingReceiver = new FastConnectPairingReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("miui.bluetooth.ACTION_XFPS_PAIRING_REQUEST");
        filter.addAction("miui.bluetooth.action.FAST_CONNECT_V5_CLOUD_DATA");
        service.registerReceiver(mPairingReceiver, filter, Context.RECEIVER_EXPORTED);
        // Reads the setting once here; later refreshes go through invokeUpdateV5Config.
        updateV5Config();
    }

    public static MiuiFastConnectV2 createInstance(Looper looper, MiuiFastConnectService service, DeviceIdSets deviceIdSets, CloudControlManager cloudControl) {
        synchronized (MiuiFastConnectV2.class) {
            // The old instance is released first, so its receiver is unregistered and its GATT
            // connection closed before the constructor registers a new receiver.
            if (sInstance != null) {
                sInstance.release();
            }
            sInstance = new MiuiFastConnectV2(looper, service);
            sInstance.mDeviceIdSets = deviceIdSets;
            return sInstance;
        }
    }

    /** The fast connect version the device id's record gives, or 0 for an unknown id. */
    public int getFastconnectVersion(String deviceId) {
        DeviceIdInfo info = mDeviceIdSets == null ? null : mDeviceIdSets.getDeviceIdInfo(deviceId);
        return info == null ? 0 : info.getFastconnectVersion();
    }

    public static MiuiFastConnectV2 getInstance() {
        return sInstance;
    }

    /**
     * Opened on every call rather than cached; all account keys share this one private file.
     */
    private SharedPreferences prefs() {
        return mService.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The account key kept for the device; a new random one (type byte 0x04 first) is kept when it has none. */
    public byte[] getOrCreateAccountKey(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        String hex = prefs().getString(KEY_PREFIX + device.getAddress(), null);
        if (hex != null) {
            return BluetoothUtil.hexStringToBytes(hex);
        }
        byte[] key = new byte[ACCOUNT_KEY_LENGTH];
        mRandom.nextBytes(key);
        // The random fill is overwritten only at byte 0, so the key keeps 15 random bytes.
        key[0] = 0x04;
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // later reads in this process see the new key.
        prefs().edit().putString(KEY_PREFIX + device.getAddress(), BluetoothUtil.toHexString(key)).apply();
        return key;
    }

    /** Keeps the account key (hex) for the device; no device or an empty key is refused. */
    public boolean uploadAccountKey(BluetoothDevice device, String accountKey, String deviceId) {
        if (device == null || accountKey == null || accountKey.isEmpty()) {
            return false;
        }
        Log.d(TAG, "uploadAccountKey deviceId: " + deviceId);
        // A non-empty id is also recorded with the service for this address, with an empty second
        // field.
        if (mService != null && deviceId != null && !deviceId.isEmpty()) {
            mService.updateOrInsert(device.getAddress(), "", deviceId);
        }
        // commit is synchronous, so the result tells whether the write reached storage.
        return prefs().edit().putString(KEY_PREFIX + device.getAddress(), accountKey.toUpperCase()).commit();
    }

    /** The scrambled account key of a type-1 fast connect advertisement, else null. */
    public byte[] getAccountKeyFromScanResult(ScanResult result) {
        ScanRecord record = result == null ? null : result.getScanRecord();
        byte[] serviceData = record == null ? null : record.getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
        // Needs at least 15 bytes and type byte 1; for example 14 bytes, or type 2, give null even
        // though bytes 6 to 10 exist.
        if (serviceData == null || serviceData.length <= 14 || serviceData[0] != 1) {
            return null;
        }
        return BluetoothUtil.copyBytes(serviceData, SCRAMBLED_KEY_POS, SCRAMBLED_KEY_LENGTH);
    }

    /** Hex of the scrambled form of a hex account key, as advertisements carry it; "" for null or non-hex. */
    public String hashAccountKey(String accountKey) {
        return accountKey == null ? "" : scramble(accountKey);
    }

    /** The address whose kept account key scrambles to the given bytes, else null. */
    public String syncFromCloud(byte[] scrambledAccountKey) {
        if (scrambledAccountKey == null) {
            return null;
        }
        // Compared ignoring case because uploadAccountKey stores upper-cased hex, while
        // getOrCreateAccountKey stores toHexString's output as it comes.
        String wanted = BluetoothUtil.toHexString(scrambledAccountKey);
        // Every kept key is hashed on each call, and entries whose value is not a String are
        // skipped. When several keys scramble to the same bytes, the one met first in the map's
        // iteration wins.
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_PREFIX) && entry.getValue() instanceof String
                    && wanted.equalsIgnoreCase(scramble((String) entry.getValue()))) {
                return entry.getKey().substring(KEY_PREFIX.length());
            }
        }
        return null;
    }

    /** First 5 bytes of the SHA-1 of the key's bytes, as hex; "" when the key is not hex. */
    private static String scramble(String accountKey) {
        try {
            // The SHA-1 digest is 20 bytes and only its first five are kept. Any exception gives
            // "", so a malformed kept value just drops out of syncFromCloud's search instead of
            // ending it.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(BluetoothUtil.hexStringToBytes(accountKey));
            return BluetoothUtil.toHexString(BluetoothUtil.copyBytes(digest, 0, SCRAMBLED_KEY_LENGTH));
        } catch (Exception e) {
            Log.e(TAG, "scramble: " + e);
            return "";
        }
    }

    /**
     * Starts key-based pairing with the advertising device over GATT. The shared secret is the
     * account key kept for the address that the advertised scrambled key leads to, or the
     * device's own (new) account key.
     */
    public void startPair(BluetoothDevice bleDevice, String deviceId) {
        Log.d(TAG, "startPair deviceId: " + deviceId);
        // Closing first drops the previous session's connection and any queued handler message,
        // such as a pending negotiation, before the new fields are set.
        closeGatt();
        mBleDevice = bleDevice;
        mUploadExtra = deviceId;
        mBondCreated = false;
        // Start is reported even for a null device, which is then followed at once by a failure.
        sendStateMessage(MSG_NOTIFY_PAIR_START, 0, 0, null);
        if (bleDevice == null) {
            sendStateMessage(MSG_NOTIFY_PAIR_FAILURE, 0, 0, null);
            return;
        }
        String advertisedKey = FastConnectStateMachine.getAdvInfoStatic(MiuiFastConnectService.getStateMachine(mService)).getKey();
        String keptAddress = advertisedKey == null ? null : syncFromCloud(BluetoothUtil.hexStringToBytes(advertisedKey));
        // On the fallback path getOrCreateAccountKey stores a new key for the LE address if none
        // exists, so a pairing that later fails still leaves that key kept.
        mSecretKey = getOrCreateAccountKey(keptAddress == null ? bleDevice : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(keptAddress));
        // autoConnect false makes this a direct connection attempt over LE; the callback is given
        // this instance.
        mGatt = bleDevice.connectGatt(mService, false, new MiuiFastConnectGattCallback(this), BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Notifications need both the local registration and the CCCD write. A missing GATT or
     * attribute makes this a silent no-op, so later steps see no notifications rather than an
     * error.
     */
    private void enableNotification(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor) {
        if (mGatt == null || characteristic == null || descriptor == null) {
            return;
        }
        mGatt.setCharacteristicNotification(characteristic, true);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mGatt.writeDescriptor(descriptor);
    }

    /** Encrypts a 16-byte block: the type byte, the payload, random salt after it. */
    private byte[] encryptBlock(int type, byte[] payload) {
        // Byte 0 holds the type and the next payload.length bytes the payload; the rest stays
        // random from the fill. A payload longer than 15 bytes makes arraycopy throw, and the
        // 7-byte negotiation payload leaves bytes 8 to 15 as salt.
        byte[] block = new byte[16];
        mRandom.nextBytes(block);
        block[0] = (byte) type;
        System.arraycopy(payload, 0, block, 1, payload.length);
        return AesCipherUtil.encrypt(block, mSecretKey);
    }

    private void handlePairingMessage(Message msg) {
        switch (msg.what) {
            case MSG_ENABLE_KBP_CCCD:
                enableNotification(mKeyBasedPairingCharacteristic, mKeyBasedPairingDescriptor);
                // Negotiation is queued 500 ms later rather than written now, so the descriptor
                // write goes first; Android GATT runs one outstanding operation at a time.
                mHandler.sendEmptyMessageDelayed(MSG_START_KBP_NEGOTIATION, 500L);
                break;
            case MSG_ENABLE_PASSKEY_CCCD:
                enableNotification(mPasskeyCharacteristic, mPasskeyDescriptor);
                break;
            case MSG_ENABLE_ACCOUNTKEY_CCCD:
                enableNotification(mAccountKeyCharacteristic, mAccountKeyDescriptor);
                break;
            case MSG_START_KBP_NEGOTIATION: {
                // Request type 0x00, flags 0, then the provider's LE address.
                if (mGatt == null || mKeyBasedPairingCharacteristic == null || mBleDevice == null) {
                    sendStateMessage(MSG_NOTIFY_PAIR_FAILURE, 0, 0, null);
                    return;
                }
                // The LE address becomes six bytes, copied to payload positions 1 to 6 and so to
                // block bytes 2 to 7.
                byte[] address = BluetoothUtil.parseMacAddress(mBleDevice.getAddress());
                byte[] payload = new byte[7];
                System.arraycopy(address, 0, payload, 1, 6);
                mKeyBasedPairingCharacteristic.setValue(encryptBlock(0x00, payload));
                mGatt.writeCharacteristic(mKeyBasedPairingCharacteristic);
                break;
            }
            case MSG_PAIRING_REQUEST: {
                // The seeker's passkey (3 bytes, big endian) goes to the headset as type 0x02.
                Bundle data = msg.getData();
                // A missing bundle gives passkey 0, which is still sent as 00 00 00.
                int passkey = data == null ? 0 : data.getInt("android.bluetooth.device.extra.PAIRING_KEY");
                // For 123456 (0x01E240) the bytes are 0x01, 0xE2, 0x40; bits above the low 24 are
                // dropped.
                mSeekerPasskey = new byte[]{(byte) (passkey >> 16), (byte) (passkey >> 8), (byte) passkey};
                // The passkey is kept even when nothing can be written, so getSeekerPasskey still
                // returns it.
                if (mGatt != null && mPasskeyCharacteristic != null) {
                    mPasskeyCharacteristic.setValue(encryptBlock(0x02, mSeekerPasskey));
                    mGatt.writeCharacteristic(mPasskeyCharacteristic);
                }
                break;
            }
            default:
                Log.w(TAG, "unknown message " + msg.what);
                break;
        }
    }

    /**
     * The key-based pairing response: type 0x01 and the headset's classic address. The state
     * machine bonds that address; anything else fails the pairing.
     */
    private void handleCreateBond(byte[] value) {
        // A null value or a missing secret key skips decryption and counts as a refused response.
        byte[] response = value == null || mSecretKey == null ? null : AesCipherUtil.decrypt(value, mSecretKey);
        // Only the first seven decrypted bytes are read; the rest of the block is ignored.
        if (response == null || response.length < 7 || response[0] != 0x01) {
            Log.e(TAG, "key based pairing response refused");
            sendStateMessage(MSG_NOTIFY_PAIR_FAILURE, 0, 0, null);
            return;
        }
        // Formats bytes 1 to 6 as upper-case colon-separated hex, so bytes 0x0A and 0xB1 give
        // "0A:B1". Masking with 0xff keeps bytes above 0x7F from printing as negative values.
        StringBuilder mac = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            if (i > 1) {
                mac.append(':');
            }
            mac.append(String.format("%02X", response[i] & 0xff));
        }
        mUploadTarget = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toString());
        // Set before message 113 goes out, together with mUploadTarget, for the accessors to
        // report.
        mBondCreated = true;
        sendStateMessage(MSG_NOTIFY_CLASSIC_MAC_ADDRESS, 0, 0, mac.toString());
    }

    /**
     * Success is sent before the connection closes, and closing also drops any queued handler
     * message.
     */
    private void finishPairing() {
        mBondCreated = false;
        sendStateMessage(MSG_NOTIFY_PAIR_SUCCESS, 0, 0, null);
        closeGatt();
    }

    /**
     * Without a service or a state machine the message is only logged and lost, so callers get no
     * other sign of it.
     */
    private void sendStateMessage(int what, int arg1, int arg2, Object obj) {
        FastConnectStateMachine stateMachine = mService == null ? null : MiuiFastConnectService.getStateMachine(mService);
        if (stateMachine != null) {
            stateMachine.sendMessage(what, arg1, arg2, obj);
        } else {
            Log.e(TAG, "no state machine for message " + what);
        }
    }

    /** Keeps the V5 cloud config ("nickname_json" in the global setting), the JSON part. */
    private void updateV5Config() {
        String value = Settings.Global.getString(mService.getContentResolver(), "fast_connect_v5_cloud");
        // Everything after the "_" of the first "_{" is kept, so "abc_{"a":1}" gives {"a":1}.
        int start = value == null ? -1 : value.indexOf("_{");
        mV5Config = start < 0 ? null : value.substring(start + 1);
        Log.d(TAG, "v5 config: " + mV5Config);
    }

    private void closeGatt() {
        // Uses the same lock as invokeSendMessageDelayed, so no post lands halfway through the
        // removal; the null token removes every callback and message.
        synchronized (mHandlerLock) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Once mGatt is null, the negotiation step reports failure and passkey writes are skipped
        // until startPair connects again.
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
    }

    /**
     * Leaves mSecretKey, mUploadTarget and the registered receiver in place; release adds the
     * unregistering.
     */
    public void cleanUp() {
        closeGatt();
        mBondCreated = false;
        mSeekerPasskey = null;
    }

    private void release() {
        cleanUp();
        try {
            mService.unregisterReceiver(mPairingReceiver);
        } catch (Exception e) {
            Log.e(TAG, "unregister: " + e);
        }
    }

    public static String bytesToString(byte[] bytes) {
        return BluetoothUtil.toHexString(bytes);
    }

    /**
     * These static accessors let other classes of the package read and change the private session
     * state without any lock; invokeSendMessageDelayed alone takes mHandlerLock.
     */
    static Handler getHandler(MiuiFastConnectV2 v2) {
        return v2.mHandler;
    }

    static Object getHandlerLock(MiuiFastConnectV2 v2) {
        return v2.mHandlerLock;
    }

    static List getServiceList(MiuiFastConnectV2 v2) {
        return v2.mServiceList;
    }

    static void setServiceList(MiuiFastConnectV2 v2, List services) {
        v2.mServiceList = services;
    }

    static BluetoothGatt getGatt(MiuiFastConnectV2 v2) {
        return v2.mGatt;
    }

    static byte[] getSecretKey(MiuiFastConnectV2 v2) {
        return v2.mSecretKey;
    }

    static byte[] getSeekerPasskey(MiuiFastConnectV2 v2) {
        return v2.mSeekerPasskey;
    }

    static BluetoothGattCharacteristic getKeyBasedPairingCharacteristic(MiuiFastConnectV2 v2) {
        return v2.mKeyBasedPairingCharacteristic;
    }

    static void setKeyBasedPairingCharacteristic(MiuiFastConnectV2 v2, BluetoothGattCharacteristic c) {
        v2.mKeyBasedPairingCharacteristic = c;
    }

    static void setKeyBasedPairingDescriptor(MiuiFastConnectV2 v2, BluetoothGattDescriptor d) {
        v2.mKeyBasedPairingDescriptor = d;
    }

    static void setPasskeyCharacteristic(MiuiFastConnectV2 v2, BluetoothGattCharacteristic c) {
        v2.mPasskeyCharacteristic = c;
    }

    static void setPasskeyDescriptor(MiuiFastConnectV2 v2, BluetoothGattDescriptor d) {
        v2.mPasskeyDescriptor = d;
    }

    static void setAccountKeyCharacteristic(MiuiFastConnectV2 v2, BluetoothGattCharacteristic c) {
        v2.mAccountKeyCharacteristic = c;
    }

    static void setAccountKeyDescriptor(MiuiFastConnectV2 v2, BluetoothGattDescriptor d) {
        v2.mAccountKeyDescriptor = d;
    }

    static void invokeSendStateMessage(MiuiFastConnectV2 v2, int what, int arg1, int arg2, Object obj) {
        v2.sendStateMessage(what, arg1, arg2, obj);
    }

    /**
     * Shares closeGatt's lock, yet a message posted after closeGatt has finished still runs.
     */
    static void invokeSendMessageDelayed(MiuiFastConnectV2 v2, int what, long delay) {
        synchronized (v2.mHandlerLock) {
            v2.mHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    static void invokeHandleCreateBond(MiuiFastConnectV2 v2, byte[] value) {
        v2.handleCreateBond(value);
    }

    static void invokeFinishPairing(MiuiFastConnectV2 v2) {
        v2.finishPairing();
    }

    static void invokeUpdateV5Config(MiuiFastConnectV2 v2) {
        v2.updateV5Config();
    }

    static boolean isBondCreated(MiuiFastConnectV2 v2) {
        return v2.mBondCreated;
    }

    static BluetoothDevice getUploadTarget(MiuiFastConnectV2 v2) {
        return v2.mUploadTarget;
    }

    static String getUploadExtra(MiuiFastConnectV2 v2) {
        return v2.mUploadExtra;
    }
}
