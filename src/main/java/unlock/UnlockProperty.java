/*
 * Tracks one BLE peripheral's unlock status. It checks that the peripheral holds a 16-byte key
 * through a random challenge and response over GATT, then grades the link by RSSI into an unlock
 * state of 0, 1 or 2 and pushes that state to registered callbacks. A key arrives through write,
 * which sends it to the peripheral and stores it per address in device-protected preferences;
 * authenticate reads that key back and falls back to a key held in secure settings. After a
 * failure, runAuthentication reposts authenticateTask 800 ms later. Package classes reach the
 * private state through the static accessors at the end.
 */
package unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.ConnectionStateListener;
import com.android.bluetooth.ble.GattPeripheral;
import com.android.bluetooth.ble.OneTrackInterfaceUtil;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import miui.bluetooth.ble.IBluetoothMiBlePropertyCallback;
import miui.os.Build;

public class UnlockProperty extends BleProperty {
    public static final boolean isMiFive = Build.IS_MIFIVE;
    private static final boolean isMiFour = Build.IS_MIFOUR;
    /**
     * RSSI at or above this value counts as in range. When isMiFour or isMiFive is set, the value
     * is -80 instead of -70, so a weaker reading still qualifies.
     */
    static final int defaultRssiThreshold = (isMiFour || isMiFive) ? -80 : -70;
    private FileOutputStream logStream;
    /**
     * Starts at the default and is replaced in the constructor by the stored per-address value;
     * setRssiThreshold changes it at run time.
     */
    private int rssiThreshold = defaultRssiThreshold;
    /**
     * These fields are volatile because the static accessors below read and write them as well as
     * this class, and every thread must see the latest write.
     */
    private volatile boolean authorized = false;
    private volatile boolean keyValid = false;
    private volatile byte unlockState = 0;
    private AtomicInteger counter = new AtomicInteger(0);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("");
    private volatile boolean tracking = false;
    private volatile int rssi = 0;
    private volatile boolean authorizing = false;
    /**
     * Each task and listener is created once per instance, so the same objects can later be passed
     * to removeCallback and removeConnectionListener.
     */
    private ConnectionStateListener peripheralListener = new PeripheralStateListener(this);
    private Runnable authenticateTask = new AuthenticateTask2(this);
    private Runnable checkTask = new SendResultCallbackWrapper(this);
    private BroadcastReceiver screenReceiver;

    /**
     * Static bridges let package classes call the private notify and evaluate methods.
     */
    static void notifyState(UnlockProperty unlockProperty, byte state) {
        unlockProperty.notifyUnlockState(state);
    }

    static byte evaluateUnlockStateOf(UnlockProperty unlockProperty, boolean authenticated) {
        return unlockProperty.evaluateUnlockState(authenticated);
    }

    public UnlockProperty(GattPeripheral gattPeripheral) {
        super(gattPeripheral);
        // Property id 1 matches the id sent with the state in onAddCallback.
        this.propertyId = 1;
        this.rssiThreshold = getRssiThreshold(gattPeripheral.getContext(), gattPeripheral.getAddress());
        this.peripheral.addConnectionListener(this.peripheralListener);
        // checkTask is queued at once; the first call to onAddCallback replaces it with a copy
        // delayed by 800 ms.
        this.peripheral.post(this.checkTask);
        this.screenReceiver = new AudioSwitchManager(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        // The receiver gets screen on and screen off broadcasts. cleanup is where it is
        // unregistered.
        this.peripheral.getContext().registerReceiver(this.screenReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Returns true only when the peripheral answers the challenge with the expected AES value
     * under the stored key. Every other path returns false, including an authorization in
     * progress, a missing key, a failed write and a short or null response.
     */
    private boolean authenticate() {
        byte[] key;
        Log.d("UnlockProperty", "authenticate()");
        GattPeripheral gattPeripheral2 = this.peripheral;
        if (gattPeripheral2 == null) {
            return false;
        }
        // This is the same lock that authorize takes, so a challenge exchange and a key write
        // never interleave on the peripheral.
        synchronized (gattPeripheral2) {
            GattPeripheral gattPeripheral3 = this.peripheral;
            // Once authorize has set this flag, authentication is skipped until other code clears
            // it through setAuthorizing.
            if (this.authorizing) {
                Log.e("UnlockProperty", "authenticate: Is Authorizing, skip this authenticate, delay to next time!");
                return false;
            }
            // A key written by authorize comes first. It is read from device-protected
            // preferences, which stay readable before the user first unlocks the device.
            String authorisedKey = getAuthorisedKey(BleUtils.getDeviceProtectedContext(gattPeripheral3.getContext()), gattPeripheral3.getAddress());
            boolean xorMatches = true;
            if (!TextUtils.isEmpty(authorisedKey)) {
                // ISO-8859-1 maps each char back to exactly one byte, reversing how authorize
                // stored the key. copyOf pads a shorter key with zeros or cuts a longer one to 16
                // bytes.
                key = Arrays.copyOf(authorisedKey.getBytes(StandardCharsets.ISO_8859_1), 16);
                this.keyValid = true;
            } else {
                // Fallback key: a Base64 value in secure settings, used only for the address
                // stored beside it.
                byte[] unlockKey = getUnlockKey(gattPeripheral3.getContext(), gattPeripheral3.getAddress());
                if (unlockKey == null || unlockKey.length != 16) {
                    Log.e("UnlockProperty", "get key error!");
                    this.keyValid = false;
                    return false;
                } else {
                    this.keyValid = true;
                    key = unlockKey;
                }
            }
            // Random challenge whose last four bytes are fixed to 0xFF
            byte[] challenge = new byte[20];
            new Random().nextBytes(challenge);
            challenge[19] = -1;
            challenge[18] = -1;
            challenge[17] = -1;
            challenge[16] = -1;
            UUID uuid = GenericUuids.serviceUuid;
            // The challenge is written to unbindUuid and the answer is read from resetUuid on the
            // same service; a failed write ends the attempt.
            if (gattPeripheral3.writeCharacteristicByUuid(uuid, GenericUuids.unbindUuid, challenge)) {
                byte[] response = gattPeripheral3.readCharacteristicByUuid(uuid, GenericUuids.resetUuid);
                if (response == null) {
                    Log.w("UnlockProperty", "get encrypt data is null");
                    return false;
                } else if (response.length < 16) {
                    Log.w("UnlockProperty", "get encrypt data length error: len = " + response.length);
                    return false;
                } else {
                    // The device answers with the AES of the challenge in reversed byte order;
                    // a plain XOR of key and challenge is only logged, not accepted
                    byte[] reversedKey = new byte[16];
                    byte[] reversedChallenge = new byte[16];
                    // Only the first 16 challenge bytes enter the cipher, so the fixed 0xFF tail
                    // never affects the expected answer. For example, reversedKey[0] is key[15]
                    // and reversedChallenge[0] is challenge[15].
                    for (int i = 0; i < 16; i++) {
                        reversedKey[i] = key[15 - i];
                        reversedChallenge[i] = challenge[15 - i];
                    }
                    byte[] expected = BleUtils.aesEncrypt(reversedKey, reversedChallenge);
                    int index = 0;
                    // Compares the response with expected read backwards: response[0] against
                    // expected[15], down to response[15] against expected[0]. Response bytes past
                    // index 15 are ignored, and the first mismatch fails the attempt.
                    while (index < 16) {
                        if (response[index] == expected[15 - index]) {
                            index++;
                        } else {
                            Log.d("UnlockProperty", "[AES] AUTHENTICATION FAILED");
                            for (int k = 0; k < 16; k++) {
                                if (response[k] != (key[k] ^ challenge[k])) {
                                    xorMatches = false;
                                }
                            }
                            Log.d("UnlockProperty", "[XOR] AUTHENTICATION SUCCESS=" + xorMatches);
                            return false;
                        }
                    }
                    Log.d("UnlockProperty", "[AES] AUTHENTICATION SUCCESS");
                    return true;
                }
            } else {
                Log.w("UnlockProperty", "write plain text failed");
                return false;
            }
        }
    }

    /**
     * Writes the first 16 bytes of key to the peripheral as its new key. If the write succeeds,
     * the whole key is kept for later authentication; if it fails, the failure is reported through
     * OneTrackInterfaceUtil. Returns whether the write succeeded.
     */
    private boolean authorize(byte[] key) {
        Log.d("UnlockProperty", "authorize()");
        GattPeripheral gattPeripheral = this.peripheral;
        if (gattPeripheral == null) {
            Log.w("UnlockProperty", "peripheral == null");
            return false;
        } else if (key == null) {
            Log.w("UnlockProperty", "data == null");
            return false;
        } else {
            synchronized (gattPeripheral) {
                // Set before the write and never cleared in this method. Until other code clears
                // it, authenticate skips and scheduleAuthenticate waits 800 ms.
                this.authorizing = true;
                GattPeripheral gattPeripheral2 = this.peripheral;
                // copyOf pads a key shorter than 16 bytes with zeros.
                boolean written = gattPeripheral2.writeCharacteristicByUuid(GenericUuids.serviceUuid, GenericUuids.unbindUuid, Arrays.copyOf(key, 16));
                if (written) {
                    // Stored under authorise_key_<address> as an ISO-8859-1 string, which keeps
                    // every byte value. commit writes synchronously, so the next authenticate
                    // finds the key.
                    PreferenceManager.getDefaultSharedPreferences(BleUtils.getDeviceProtectedContext(gattPeripheral2.getContext())).edit().putString("authorise_key_" + gattPeripheral2.getAddress(), new String(key, StandardCharsets.ISO_8859_1)).commit();
                }
                if (!written) {
                    try {
                        HashMap params = new HashMap();
                        // The setting is read as "<class> <address>". A class that is missing,
                        // "null" or tied to another address becomes "4". A setting that is absent
                        // or has no address part throws, and the catch below drops the event.
                        String[] classAndAddress = Settings.Global.getString(gattPeripheral2.getContext().getContentResolver(), "com.xiaomi.bluetooth.DEVICE_MINOR_CLASS").split(" ");
                        String address = gattPeripheral2.getAddress();
                        if (classAndAddress[0] == null || "null".equals(classAndAddress[0]) || !classAndAddress[1].equals(address)) {
                            classAndAddress[0] = "4";
                        }
                        String unlockChannel = Settings.Global.getString(gattPeripheral2.getContext().getContentResolver(), "com.xiaomi.bluetooth.SET_UNLOCK_CHANNEL");
                        params.put("device_address", address);
                        params.put("device_class", classAndAddress[0]);
                        params.put("operate_type", "set unlock");
                        params.put("set_unlock_channel", unlockChannel);
                        Log.d("UnlockProperty", "device address: " + address + " device class: " + classAndAddress[0] + " set_unlock_channel: " + unlockChannel);
                        params.put("set_unlock_result", "failed");
                        params.put("failed_reason", "authorize reject");
                        OneTrackInterfaceUtil.getInstance().track("set_bluetooth_device_unlock", params);
                        Log.v("UnlockProperty", "track set_bluetooth_device_unlock succeed");
                    } catch (Exception e) {
                        Log.v("UnlockProperty", "track set_bluetooth_device_unlock failed" + e);
                    }
                }
                Log.d("UnlockProperty", "authorize result : " + written);
                return written;
            }
        }
    }

    /**
     * Runs one authentication and queues a retry 800 ms later if it fails. It publishes the
     * resulting state every time, so clients see 0 while retries continue.
     */
    private void runAuthentication() {
        this.authorized = authenticate();
        if (!this.authorized) {
            this.peripheral.postDelayed(this.authenticateTask, 800);
        }
        this.unlockState = evaluateUnlockState(this.authorized);
        Log.d("UnlockProperty", "authenticate: " + this.authorized + " unlock state:" + ((int) this.unlockState));
        notifyUnlockState(this.unlockState);
    }

    /**
     * Reads the key that authorize stored, or null when none is stored.
     */
    private static String getAuthorisedKey(Context context, String address) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("authorise_key_" + address, null);
    }

    /**
     * Returns 16 bytes decoded from Base64 (flag 0 is Base64.DEFAULT). Returns null when the
     * stored address differs or no key is stored.
     */
    private static byte[] getUnlockKey(Context context, String address) {
        String unlockAddress = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address_to_unlock");
        if (unlockAddress != null && unlockAddress.equals(address)) {
            String encodedKey = Settings.Secure.getString(context.getContentResolver(), "bluetooth_key_to_unlock");
            if (!TextUtils.isEmpty(encodedKey)) {
                return Arrays.copyOf(Base64.decode(encodedKey, 0), 16);
            }
        }
        return null;
    }

    /**
     * Reads the per-address threshold as an int. A value stored as a string such as "-75" throws
     * ClassCastException and is parsed to -75 instead. Unparseable text, or preferences that
     * cannot be opened (IllegalStateException), give the default.
     */
    private static int getRssiThreshold(Context context, String address) {
        String prefKey = "rssi_threshold_key_" + address;
        SharedPreferences sharedPreferences = null;
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getInt(prefKey, defaultRssiThreshold);
        } catch (ClassCastException e) {
            Log.w("UnlockProperty", "getRssiThreshold: ", e);
            String storedValue = sharedPreferences.getString(prefKey, null);
            if (!TextUtils.isEmpty(storedValue)) {
                try {
                    return Integer.valueOf(storedValue).intValue();
                } catch (NumberFormatException parseError) {
                    Log.e("UnlockProperty", "getRssiThreshold: ", parseError);
                }
            }
        } catch (IllegalStateException stateError) {
            Log.w("UnlockProperty", "getRssiThreshold:", stateError);
        }
        return defaultRssiThreshold;
    }

    /**
     * Sends the state as a one-byte payload to every registered callback.
     */
    private void notifyUnlockState(byte state) {
        Log.d("UnlockProperty", "notifyUnlockState: " + ((int) state));
        notifyAllCallbacks(new byte[]{state});
    }

    // 0: not authorised, 1: authorised but out of range, 2: authorised and within the RSSI threshold
    private byte evaluateUnlockState(boolean authenticated) {
        if (!authenticated) {
            return 0;
        }
        // Takes a fresh RSSI reading on each call, so the state follows signal changes between
        // authentications.
        int readRssi = this.peripheral.readRssi();
        int vendorCase = -1;
        try {
            String vendorName = SystemProperties.get("ro.product.vendor.name", "");
            // The hash test is only a shortcut and the equals check decides; on a match, 5 is
            // added to the reading. For example, with a threshold of -70, a reading of -72 gives
            // state 1, but -72 + 5 = -67 gives state 2.
            if (vendorName.hashCode() == -934581411 && vendorName.equals("renoir")) {
                vendorCase = 0;
            }
            if (vendorCase == 0) {
                readRssi += 5;
            }
        } catch (Exception e) {
            // If the property lookup fails, the reading is used unadjusted.
            Log.w("UnlockProperty", "tunning rssi error " + e);
        }
        return (byte) (readRssi >= this.rssiThreshold ? 2 : 1);
    }

    private static boolean saveRssiThreshold(Context context, String address, int threshold) {
        // commit returns whether the value reached storage.
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("rssi_threshold_key_" + address, threshold).commit();
    }

    public String describe() {
        // Diagnostic summary: Authorised is the last authentication result, and DeviceAuthorized
        // is whether a key was found for it.
        return "Authorised : " + this.authorized + " DeviceAuthorized : " + this.keyValid + " UnLockState : " + ((int) this.unlockState) + " RssiThreshold : " + this.rssiThreshold;
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the peripheral exposes the characteristic that challenges and keys are
        // written to.
        return this.peripheral.getCharacteristic(GenericUuids.serviceUuid, GenericUuids.unbindUuid) != null;
    }

    @Override
    public byte[] getValue() {
        // Computes the state from a new RSSI reading instead of returning the cached unlockState.
        return new byte[]{evaluateUnlockState(this.authorized)};
    }

    @Override
    public boolean write(byte[] key) {
        // checkPermission runs before any key is sent to the peripheral. After an accepted key,
        // authentication is scheduled so the state reflects the new key.
        checkPermission();
        boolean accepted = authorize(key);
        if (accepted) {
            scheduleAuthenticate();
        }
        return accepted;
    }

    public void scheduleAuthenticate() {
        // ResetTask is posted at once, or after 800 ms while authorizing is set.
        this.peripheral.postDelayed(new ResetTask(this), this.authorizing ? 800 : 0);
    }

    public boolean setRssiThreshold(int threshold) {
        // The field changes even if the commit fails; the return value reports only whether the
        // threshold was saved.
        this.rssiThreshold = threshold;
        return saveRssiThreshold(this.peripheral.getContext(), this.peripheral.getAddress(), threshold);
    }

    @Override
    protected void onAddCallback(ParcelUuid parcelUuid, IBluetoothMiBlePropertyCallback iBluetoothMiBlePropertyCallback, boolean isFirstCallback) {
        // Gives the new client the cached state at once. If the client's process is gone, the
        // RemoteException is only printed.
        try {
            iBluetoothMiBlePropertyCallback.notifyProperty(parcelUuid, 1, new byte[]{this.unlockState});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // For the first client, any queued checkTask is removed before reposting, so only one copy
        // waits 800 ms.
        if (isFirstCallback) {
            this.peripheral.removeCallback(this.checkTask);
            this.peripheral.postDelayed(this.checkTask, 800);
        }
    }

    @Override
    protected void onRemoveCallback(ParcelUuid parcelUuid, boolean isLast) {
        Log.d("UnlockProperty", "onRemoveCallback clientId : " + parcelUuid + " isLast : " + isLast);
        // When the last client leaves, checkTask is removed and the cached state returns to 0,
        // without a notification.
        if (isLast) {
            this.peripheral.removeCallback(this.checkTask);
            this.unlockState = 0;
        }
    }

    @Override
    public boolean addCallback(ParcelUuid parcelUuid, IBluetoothMiBlePropertyCallback iBluetoothMiBlePropertyCallback) {
        Log.d("UnlockProperty", "addPropertyCallback clientId : " + parcelUuid);
        // Replaces every existing client with this one, so at most one callback is registered; the
        // new client is always treated as the first.
        synchronized (this.callbacks) {
            this.callbacks.clear();
            this.callbacks.put(parcelUuid, iBluetoothMiBlePropertyCallback);
        }
        onAddCallback(parcelUuid, iBluetoothMiBlePropertyCallback, true);
        return true;
    }

    @Override
    public void cleanup() {
        Log.d("UnlockProperty", "cleanup");
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; it is logged so that super.cleanup still runs.
            this.peripheral.getContext().unregisterReceiver(this.screenReceiver);
        } catch (IllegalArgumentException e) {
            Log.w("UnlockProperty", "peripheral.getContext().unregisterReceiver:", e);
        }
        super.cleanup();
    }

    @Override
    protected void finalize() throws Throwable {
        // Detaches the connection listener, removes queued checkTask and authenticateTask, and
        // closes logStream if it is set.
        GattPeripheral gattPeripheral = this.peripheral;
        if (gattPeripheral != null) {
            gattPeripheral.removeConnectionListener(this.peripheralListener);
            this.peripheralListener = null;
        }
        this.peripheral.removeCallback(this.checkTask);
        this.peripheral.removeCallback(this.authenticateTask);
        FileOutputStream fileOutputStream = this.logStream;
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.finalize();
    }

    /**
     * These accessors give package classes read and write access to the private state fields.
     */
    static boolean isTracking(UnlockProperty unlockProperty) {
        return unlockProperty.tracking;
    }

    static Runnable getAuthenticateTask(UnlockProperty unlockProperty) {
        return unlockProperty.authenticateTask;
    }

    static AtomicInteger getCounter(UnlockProperty unlockProperty) {
        return unlockProperty.counter;
    }

    static boolean isAuthenticated(UnlockProperty unlockProperty) {
        return unlockProperty.authorized;
    }

    static int getRssi(UnlockProperty unlockProperty) {
        return unlockProperty.rssi;
    }

    static boolean isAuthorizing(UnlockProperty unlockProperty) {
        return unlockProperty.authorizing;
    }

    static byte getUnlockState(UnlockProperty unlockProperty) {
        return unlockProperty.unlockState;
    }

    static void setTracking(UnlockProperty unlockProperty, boolean value) {
        unlockProperty.tracking = value;
    }

    static void setAuthenticated(UnlockProperty unlockProperty, boolean value) {
        unlockProperty.authorized = value;
    }

    static void setRssi(UnlockProperty unlockProperty, int value) {
        unlockProperty.rssi = value;
    }

    static void setAuthorizing(UnlockProperty unlockProperty, boolean value) {
        unlockProperty.authorizing = value;
    }

    static void setUnlockState(UnlockProperty unlockProperty, byte value) {
        unlockProperty.unlockState = value;
    }

    /**
     * Let package classes run a bare authenticate or the full runAuthentication cycle.
     */
    static boolean authenticateOf(UnlockProperty unlockProperty) {
        return unlockProperty.authenticate();
    }

    static void runAuthenticationOf(UnlockProperty unlockProperty) {
        unlockProperty.runAuthentication();
    }
}
