/*
 * Implements a Bluetooth LE unlock property for one peripheral. It writes a 16-byte random
 * challenge to the auth characteristic and checks the reply against an AES result computed from a
 * key held in secure settings. It reports a one-byte unlock state (0, 1 or 2) to the registered
 * client. Authorization writes from clients go through the state machine, which calls back into
 * the private methods through the package accessors, and those methods share this object's flags
 * (ready, authenticated, retryCount, unlockState, version). The constructor starts the state
 * machine, adds the connection listener, posts the refresh task and registers the broadcast
 * receiver; cleanup and finalize undo this.
 */
package unlock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.ConnectionStateListener;
import com.android.bluetooth.ble.GattPeripheral;
import com.android.bluetooth.ble.GattUuids;
import com.android.bluetooth.ble.NotificationListener;
import com.android.bluetooth.ble.UnlockHelper;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import miui.bluetooth.ble.IBluetoothMiBlePropertyCallback;

/**
 * The fields address, currentRssi and rssiThreshold are static, so constructing a second instance
 * overwrites the values that the first one reads.
 */
public class UnlockPropertyV2 extends BleProperty {

    private static final String TAG = "UnlockPropertyV2";

    /**
     * Each UUID below is built from a 16-bit short id, and every characteristic read, write and
     * notification registration pairs the characteristic UUID with serviceUuid.
     */
    public static final UUID serviceUuid = GattUuids.uuidFromShort("FDAB");
    public static final UUID versionUuid = GattUuids.uuidFromShort("0001");
    public static final UUID authorUuid = GattUuids.uuidFromShort("0002");
    public static final UUID authUuid  = GattUuids.uuidFromShort("0003");
    public static final UUID keyUuid = GattUuids.uuidFromShort("0004");

    private BroadcastReceiver screenReceiver;

    /**
     * Set true only after a matching AES reply in checkResult; getValue passes it to
     * calcUnlockState as the connected flag, so an unauthenticated device reports 0.
     */
    private volatile boolean authenticated = false;
    private static String address = "";
    /**
     * Within this class, retryCount changes only through setRetryCount and the reset in
     * onRemoveCallback; every retry guard uses retryCount <= maxRetry, so refreshes are still
     * queued while the count is at most 10.
     */
    private int retryCount = 0;
    private int maxRetry = 10;
    /**
     * Set to 2 by a successful AES check, and to 0 on a failed check or when the last client
     * leaves; checkAuthenticated reports true only for 2.
     */
    private volatile byte unlockState = 0;
    public static int rssiThreshold = -60; // dbm
    /**
     * Integer.MIN_VALUE means there is no override, so calcUnlockState compares against
     * rssiThreshold instead.
     */
    private static int currentRssi = Integer.MIN_VALUE;
    private UnlockStateMachine stateMachine;

    private AtomicInteger counter = new AtomicInteger(0);
    private volatile boolean authorizing = false;
    private volatile int pendingState = 0;
    /**
     * Starts at -1, meaning not yet read; getVersion replaces it with the first byte of the
     * version characteristic, and authorization proceeds only when the value is 1 or less.
     */
    public int version = -1;
    // the initial connection
    private boolean ready = false;
    /**
     * These two flags make the notification registration for the author and auth characteristics
     * happen only once per instance.
     */
    private boolean authorWritten = false;
    private boolean authWritten = false;

    private ConnectionStateListener versionCallbackObj = new ConnectionStateCallback(this, this);

    private NotificationListener authorCallback = new AuthorCallback(this, this);
    private NotificationListener authCallback = new AuthenCallback(this, this);

    private Runnable authRunnable = new AuthenticateTask(this);
    private Runnable refreshRunnable = new UnlockCheckTask(this);

    /**
     * Replaced together, and only after a challenge write succeeds, so checkResult always compares
     * against the key and challenge that were actually sent.
     */
    private byte[] keyBytes = new byte[16];
    private byte[] randomBytes = new byte[16];

    public UnlockPropertyV2(GattPeripheral peripheral) {
        super(peripheral);
        this.address = peripheral.getAddress();
        // Clears any override left by an earlier instance, because the field is static.
        currentRssi = Integer.MIN_VALUE;
        rssiThreshold = getRssiThreshold(peripheral.getContext(), peripheral.getAddress());
        try {
            stateMachine = new UnlockStateMachine(this, "UnlockPropertyV2");
            stateMachine.start();
            peripheral.addConnectionListener(versionCallbackObj);
            // Runs the refresh task once straight away; onAddCallback reschedules it later.
            peripheral.post(this.refreshRunnable);
            // This id is passed with every notifyProperty call to clients.
            propertyId = 1;
            screenReceiver = new UnlockEventReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // Any exception in this block is only logged, so stateMachine can stay null and later
            // steps can be skipped; callers check stateMachine for null, and cleanup catches the
            // IllegalArgumentException raised if the receiver was never registered.
            peripheral.getContext().registerReceiver(screenReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            Log.e(TAG, "init failed " + e);
        }
    }

    // Accessors for the state machine, its states, callbacks and tasks of this package.
    static UnlockStateMachine getStateMachine(UnlockPropertyV2 p) { return p.stateMachine; }
    static AtomicInteger getCounter(UnlockPropertyV2 p) { return p.counter; }
    static Runnable getAuthRunnable(UnlockPropertyV2 p) { return p.authRunnable; }
    static NotificationListener getAuthCallback(UnlockPropertyV2 p) { return p.authCallback; }
    static NotificationListener getAuthorCallback(UnlockPropertyV2 p) { return p.authorCallback; }
    static boolean isAuthenticated(UnlockPropertyV2 p) { return p.authenticated; }
    static void setAuthenticated(UnlockPropertyV2 p, boolean value) { p.authenticated = value; }
    static int getRetryCount(UnlockPropertyV2 p) { return p.retryCount; }
    static void setRetryCount(UnlockPropertyV2 p, int value) { p.retryCount = value; }
    static int getMaxRetry(UnlockPropertyV2 p) { return p.maxRetry; }
    static byte getUnlockState(UnlockPropertyV2 p) { return p.unlockState; }
    static void setUnlockState(UnlockPropertyV2 p, byte value) { p.unlockState = value; }
    static int getPendingState(UnlockPropertyV2 p) { return p.pendingState; }
    static void setPendingState(UnlockPropertyV2 p, int value) { p.pendingState = value; }
    static boolean isAuthorizing(UnlockPropertyV2 p) { return p.authorizing; }
    static void setAuthorizing(UnlockPropertyV2 p, boolean value) { p.authorizing = value; }
    static boolean isReady(UnlockPropertyV2 p) { return p.ready; }
    static void setReady(UnlockPropertyV2 p, boolean value) { p.ready = value; }
    static boolean isAuthorWritten(UnlockPropertyV2 p) { return p.authorWritten; }
    static void setAuthorWritten(UnlockPropertyV2 p, boolean value) { p.authorWritten = value; }
    static boolean isAuthWritten(UnlockPropertyV2 p) { return p.authWritten; }
    static void setAuthWritten(UnlockPropertyV2 p, boolean value) { p.authWritten = value; }
    static boolean isAuthenticatedNow(UnlockPropertyV2 p) { return p.checkAuthenticated(); }
    static boolean isAuthenticatedReady(UnlockPropertyV2 p) { return p.authenticate(); }
    static boolean authorWithStateMachine(UnlockPropertyV2 p, byte[] data) { return p.authorWithStateMachine(data); }
    static byte calcUnlockState(UnlockPropertyV2 p, boolean connected) { return p.calcUnlockState(connected); }
    static void checkResult(UnlockPropertyV2 p, byte[] remoteRndBytes) { p.checkResult(remoteRndBytes); }
    static void deleteDevice(UnlockPropertyV2 p) { p.deleteDevice(); }
    static void notifyUnlockState(UnlockPropertyV2 p, byte value) { p.notifyUnlockState(value); }

    /**
     * Returns true only when a fresh challenge was written. The checks run in order: the device
     * must be ready, the link must be encrypted, the auth characteristic must exist and a 16-byte
     * key must be stored. A missing characteristic ends the authentication and asks for a refresh.
     * A failed write while ready and under the retry limit marks one pending authentication and
     * asks for a refresh.
     */
    private boolean authenticate() {
        try{
            if (peripheral != null){
                if (!ready){
                    Log.d(TAG, "device has not been ready");
                    return false;
                }
                if (!peripheral.isEncrypted()){
                    Log.d(TAG, "the link has not encrypted");
                    return false;
                }
                BluetoothGattCharacteristic authChar = peripheral.getCharacteristic(serviceUuid, authUuid);
                if (authChar != null) {
                    if (!authWritten) {
                        peripheral.registerNotificationByUuid(serviceUuid, authUuid, authCallback);
                        authWritten = true;
                    }
                    Log.d(TAG, "authenticate()");
                    // The lock on the peripheral keeps this challenge write from interleaving with
                    // the author write in authorWithStateMachine.
                    synchronized (peripheral) {
                        Context context = peripheral.getContext();
                        BleUtils.getDeviceProtectedContext(context);
                        byte[] keyBytes = getUnlockKey(context, peripheral.getAddress());
                        // getUnlockKey gives null when no key is stored for this address, and an
                        // empty array when reading fails; both are rejected here.
                        if (keyBytes == null || keyBytes.length != 16) {
                            Log.d(TAG, "get key error!, do not authen");
                            return false;
                        }
                        byte[] randomBytes = new byte[16];
                        SecureRandom rand = new SecureRandom();
                        rand.nextBytes(randomBytes);
                        if (peripheral.writeCharacteristicByUuid(serviceUuid, authUuid, randomBytes)) {
                            this.keyBytes = keyBytes;
                            this.randomBytes = randomBytes;
                            return true;
                        } else {
                            Log.w(TAG, "write plain text failed");
                            if (ready) {
                                Log.w(TAG, "device connected, but write failed");
                                if (retryCount <= maxRetry) {
                                    stateMachine.pendingAuthenCount = 1;
                                    stateMachine.sendTryRefresh();
                                } else {
                                    Log.w(TAG, "refresh too many times");
                                }
                            } else {
                                Log.e(TAG, "device has not ready");
                            }
                        }
                    }
                }else{
                    this.stateMachine.sendAuthenFinish();
                    this.stateMachine.sendTryRefresh();
                }
            }
            return false;
        } catch (Exception e){
            Log.e(TAG, "error authenWithStateMachine" + e);
            return true;
        }
    }

    /**
     * Works asynchronously: it only queues an authentication attempt when ready. The boolean it
     * returns reflects an earlier check, true only when unlockState is already 2.
     */
    private boolean checkAuthenticated() {
        boolean bRet = false;
        try {
            if (stateMachine != null && ready) {
                stateMachine.sendTryAuthen();
            }
            if (unlockState == 2)
                bRet = true;
        } catch (Exception e) {
            Log.e(TAG, "error authenticate" + e);
        }
        return bRet;
    }

    /**
     * Authorizes with the peripheral only when the stored version is 1 or less; a higher version
     * sends the single byte 5 to clients and returns false. Once the write has been attempted it
     * returns true even if the write failed, after queuing a retry with the data kept pending.
     */
    private boolean authorWithStateMachine(byte[] data) {
        boolean ret = false;
        try {
            if (peripheral != null){
                if (data != null) {
                    BluetoothGattCharacteristic authorChar = peripheral.getCharacteristic(serviceUuid, authorUuid);
                    if (authorChar != null) {
                        if (!authorWritten) {
                            peripheral.registerNotificationByUuid(serviceUuid, authorUuid, authorCallback);
                            authorWritten = true;
                        }
                        // When the version is unknown it is read first; if that read fails, the
                        // data is kept pending for a later attempt (under the retry limit) and the
                        // call returns false, while getVersion has already asked for a refresh.
                        if (version == -1) {
                            if (getVersion()) {
                                if (1 < version) {
                                    sendProperty(new byte[]{5});
                                    return false;
                                }
                            }else{
                                if (retryCount <= maxRetry) {
                                    stateMachine.pendingAuthorCount = 1;
                                    stateMachine.pendingAuthorData = data;
                                }
                                return false;
                            }
                        } else {
                            if (1 < version) {
                                sendProperty(new byte[]{5});
                                return false;
                            }
                        }
                        synchronized (peripheral) {
                            Log.d(TAG, "check version pass and start authorize");
                            // Arrays.copyOf truncates or zero-pads to 16 bytes. For example, 10
                            // bytes of data leave bytes 10 to 15 as zero; the packet is then 18
                            // bytes ending in 0x02 0x00.
                            byte[] key = Arrays.copyOf(data, 16);
                            byte[] packet = new byte[16 + 2];
                            System.arraycopy(key, 0, packet, 0, 16);
                            packet[16] = 0x02;
                            packet[17] = 0x00;
                            if (!peripheral.writeCharacteristicByUuid(serviceUuid, authorUuid, packet)) {
                                if (retryCount <= maxRetry) {
                                    stateMachine.pendingAuthorCount = 1;
                                    stateMachine.pendingAuthorData = data;
                                    stateMachine.sendTryRefresh();
                                }
                            }
                        }
                        ret = true;
                    }else{
                        // Without the author characteristic the author step is finished; under the
                        // retry limit a refresh is also requested and the data is kept for one
                        // pending retry.
                        Log.d(TAG,"no character found, finish author");
                        if (retryCount <= maxRetry) {
                            Log.d(TAG, "failed not reach times");
                            stateMachine.sendAuthorFinish();
                            stateMachine.sendTryRefresh();
                            stateMachine.pendingAuthorCount = 1;
                            stateMachine.pendingAuthorData = data;
                        }else{
                            stateMachine.sendAuthorFinish();
                            Log.d(TAG, "failed reach times");

                        }
                    }
                }else{
                    Log.d(TAG,"data == null");
                }
            }else{
                Log.d(TAG,"peripheral == null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "error authorWithStateMacine" + ex);
        }
        return ret;
    }

    /**
     * Only queues the data on the state machine and always returns false, whatever the outcome of
     * the authorization later.
     */
    private boolean authorize(byte[] data) {
        boolean ret = false;
        try {
            Log.d(TAG, "authorize");
            if (stateMachine != null) {
                stateMachine.sendTryAuthor(data);
            } else {
                Log.d(TAG, "author failed for state is null!!!");
            }
        }catch (Exception eauthorize){
            Log.e(TAG, "error authorize" + eauthorize );
        }

        return ret;
    }

    /**
     * The key and challenge are each reversed before AES, and the reply is compared with the AES
     * output reversed, so remoteRndBytes[0] must equal result[15]. A mismatch sets state 0 and
     * notifies clients; the XOR comparison is only logged. A full match sets state 2 and
     * authenticated true. A null argument changes nothing, and a reply shorter than 16 bytes
     * throws, which is caught and leaves the state as it was.
     */
    private void checkResult(byte[] remoteRndBytes) {
        try{
            byte[] inputKey = new byte[16];
            byte[] inputRnd = new byte[16];

            byte[] result = new byte[16];

            if (remoteRndBytes != null && keyBytes != null && randomBytes != null) {
                for (int i = 0; i < 16; i++) {
                    inputKey[i] = keyBytes[15 - i];
                    inputRnd[i] = randomBytes[15 - i];
                }
                result = BleUtils.aesEncrypt(inputKey, inputRnd);

                for (int i = 0; i < 16; i++) {
                    if (remoteRndBytes[i] != result[15 - i]) {
                        Log.d(TAG, "[AES] AUTHENTICATION FAILED");
                        //verify xor
                        boolean isXor = true;
                        for (int a = 0; a < 16; a++) {
                            if (remoteRndBytes[a] != (byte) (keyBytes[a] ^ randomBytes[a])) {
                                isXor = false;
                            }
                        }
                        Log.d(TAG, "[XOR] AUTHENTICATION SUCCESS=" + isXor);
                        authenticated = false;
                        unlockState = 0;
                        notifyUnlockState((byte) 0);
                        return;
                    }
                }
                Log.d(TAG, "[AES] AUTHENTICATION SUCCESS");
                unlockState = 2;
                authenticated = true;
                notifyUnlockState((byte) 2);
            }
        }catch (Exception checkResult){
            Log.e(TAG, "error checkResult" + checkResult);
        }
    }

    /**
     * Sends a broadcast with a fixed action to an explicit receiver class in the settings package;
     * a failure is only logged.
     */
    private void deleteDevice() {
        try {
            Intent intent = new Intent("com.xiaomi.hm.health.ACTION_DEVICE_UNBIND_APPLICATION");
            intent.setClassName("com.android.settings", "com.android.settings.MiuiBluetoothDeviceActionReceiver");
            peripheral.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "delete device failed ");
        }
    }

    /**
     * Returns the address of the most recently constructed instance, or "" before any instance is
     * built.
     */
    public static String getAddress() {
        return address;
    }

    /**
     * Gives -3 when UnlockHelper reports the device as Wear OS, and -60 otherwise or if the check
     * throws.
     */
    public static int getDefaultRssiThreshold(Context context, String address) {
        try {
            if (UnlockHelper.isMiWearOs(context, address)) {
                Log.d(TAG, "is wear os");
                return -3;
            } else {
                Log.d(TAG, "is not wear os");
            }
            return -60;
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
        return -60;
    }

    /**
     * Returns a key only when the address in secure settings equals this address exactly
     * (String.equals, case-sensitive) and the key setting is not empty. The Base64-decoded key is
     * cut or zero-padded to 16 bytes: 20 decoded bytes keep the first 16, and 8 get eight zeros
     * appended. It returns null otherwise and an empty array on an exception.
     */
    private static byte[] getUnlockKey(Context context, String address) {
        byte[] bytes = new byte[0];
        try {
            String unlockAddr = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    "bluetooth_address_to_unlock");
            if (unlockAddr != null && unlockAddr.equals(address)) {
                String unlockKey = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        "bluetooth_key_to_unlock");
                if (!TextUtils.isEmpty(unlockKey)) {
                    byte[] data;
                    data = Base64.decode(unlockKey, Base64.DEFAULT);
                    bytes = Arrays.copyOf(data, 16);
                    return bytes;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            return bytes;
        }
        return null;
    }

    /**
     * Reads a per-address int from the default SharedPreferences, falling back to the default
     * threshold. If the value was stored as a String, the ClassCastException path parses it, so
     * "-70" yields -70; an empty or unparseable string and an IllegalStateException both give the
     * default.
     */
    private static int getRssiThreshold(Context context, String address) {
        int defaultTh = getDefaultRssiThreshold(context, address);
        String key = "rssi_threshold_key_" + address;
        SharedPreferences sharedPreferences = null;
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getInt(key, defaultTh);
        } catch (ClassCastException e) {
            Log.w(TAG, "getRssiThreshold: ", e);
            if (sharedPreferences != null) {
                String rssi = sharedPreferences.getString(key, null);
                int rssiThreshold = defaultTh;
                if (!TextUtils.isEmpty(rssi)) {
                    try {
                        rssiThreshold = Integer.valueOf(rssi);
                        return rssiThreshold;
                    } catch (NumberFormatException ex) {
                        Log.d(TAG, "getRssiThreshold: ", ex);
                        return rssiThreshold;
                    }

                }
            }
            return defaultTh;
        } catch (IllegalStateException e) {
            Log.w(TAG, "getRssiThreshold:", e);
        }
        return defaultTh;
    }

    /**
     * Reads the version characteristic only while version is -1 and caches its first byte; a byte
     * above 127 is stored as a negative value. A null read asks for a refresh under the retry
     * limit. An empty array throws on index 0, which is caught, and the method returns false.
     */
    private boolean getVersion() {
        boolean bRet = false;
        try {
            if (version == -1) {
                Log.d(TAG, "get the version in the first");
                byte[] versionBytes = peripheral.readCharacteristicByUuid(serviceUuid, versionUuid);
                if (versionBytes == null) {
                    Log.d(TAG, "get the version in the first failed");
                    if (retryCount <= maxRetry) {
                        stateMachine.sendTryRefresh();
                    }
                } else {
                    version = versionBytes[0];
                    Log.d(TAG, "get the version " + versionBytes[0]);
                    bRet = true;
                }
            } else {
                bRet = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "error getVersion" + e);
        }
        return bRet;
    }


    /**
     * Sends the state as a one-byte array to each client; an exception from one callback ends the
     * loop, so later clients are not notified.
     */
    private void notifyUnlockState(byte value) {
        try {
            for (Map.Entry<ParcelUuid, IBluetoothMiBlePropertyCallback> entry
                    : callbacks.entrySet()) {
                entry.getValue().notifyProperty(entry.getKey(), propertyId, new byte[]{value});
            }
        } catch (Exception e) {
            Log.e(TAG, "notifyUnlockState error " + e);
        }
    }


	
    /**
     * When not connected, or if reading RSSI throws, it returns 0. Otherwise it returns 2 when the
     * RSSI is at or above the limit and 1 below it; the limit is currentRssi when set, else
     * rssiThreshold. With a threshold of -60, an RSSI of -55 gives 2 and -72 gives 1.
     */
    private byte calcUnlockState(boolean connected) {
        int rssi;
        byte bRet = 0x00;
        try {
            if (connected) {
                rssi = peripheral.readRssi();
                if (currentRssi == Integer.MIN_VALUE) {
                    Log.d(TAG, "mRssiThreshold " + rssiThreshold + " check rssi = " + rssi);

                    bRet = (rssi >= rssiThreshold) ? (byte) 0x02 : (byte) 0x01;
                } else {
                    Log.d(TAG, "mCurrentRssi " + currentRssi + " check rssi = " + rssi);
                    bRet = (rssi >= currentRssi) ? (byte) 0x02 : (byte) 0x01;
                }

            } else {
                bRet = 0x00;
            }
        } catch (Exception e) {
            Log.e(TAG,"error "+e);
        }
        return bRet;
    }






    /**
     * Static, so it affects every instance; passing Integer.MIN_VALUE brings back the stored
     * threshold.
     */
    public static void setCurrentRssi(int rssi) {
        currentRssi = rssi;
    }

    /**
     * Because getUnlockKey gives either null, a 16-byte key or an empty array, this is true only
     * when a matching key was read without error.
     */
    boolean hasUnlockKey(String address, Context context) {
        boolean bRet = false;
        try {
            byte[] keyBytes = getUnlockKey(context, address);
            if (keyBytes != null && keyBytes.length == 16) {
                bRet = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
        return bRet;
    }

    /**
     * Clears the map first, so only the newest client stays registered. It always passes
     * isFirstCallback as true, so each call reschedules the refresh task.
     */
    @Override
    public boolean addCallback(ParcelUuid clientId, IBluetoothMiBlePropertyCallback callback){
        Log.d(TAG, "addPropertyCallback clientId : " + clientId);
        synchronized (callbacks) {
            callbacks.clear();
            callbacks.put(clientId, callback);
        }
        Log.d(TAG, "addPropertyCallback clientId : " + callbacks.size());
        onAddCallback(clientId, callback, true);
        return true;
    }

    public String dumpState() {
        return "Authorised : " + authenticated + " UnLockState : " + unlockState + " RssiThreshold : "
                + rssiThreshold + " CurrentRssi: " + currentRssi;

    }

    /**
     * Unregisters the receiver before stopping the state machine and letting the base class clean
     * up; an unregistered receiver is tolerated.
     */
    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");
        try {
            peripheral.getContext().unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "peripheral.getContext().unregisterReceiver:", e);
        }
        if (stateMachine != null) {
            stateMachine.quitNow();
        }
        super.cleanup();
    }

	    /**
	     * Sends a raw value to every client; authorWithStateMachine uses it with {5} for an
	     * unsupported version.
	     */
	    public void sendProperty(byte[] value) {
        Log.d(TAG, " " + callbacks.size());
        try {
            for (Map.Entry<ParcelUuid, IBluetoothMiBlePropertyCallback> entry
                    : callbacks.entrySet()) {
                entry.getValue().notifyProperty(entry.getKey(), propertyId, value);
            }
        } catch (Exception e) {
            Log.e(TAG, " " + e);
        }
    }
    /**
     * Computes a fresh state from the current RSSI rather than returning the cached unlockState.
     */
    @Override
    public byte[] getValue() {
        return new byte[]{calcUnlockState(authenticated)};
    }

    /**
     * Removes the connection listener and any queued refresh and authentication tasks when the
     * object is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        if(peripheral != null) {
            peripheral.removeConnectionListener(versionCallbackObj);
            versionCallbackObj = null;
            peripheral.removeCallback(refreshRunnable);
            peripheral.removeCallback(authRunnable);
        }
        super.finalize();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Pushes the cached state to the new client at once. On the first callback it removes any
     * queued refresh before posting a new one 800 ms later, so only one refresh stays queued.
     */
    @Override
    protected void onAddCallback(ParcelUuid clientId, IBluetoothMiBlePropertyCallback callback, boolean isFirstCallback) {
        try {
            callback.notifyProperty(clientId, propertyId, new byte[] { unlockState });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (isFirstCallback) {
            peripheral.removeCallback(refreshRunnable);
            peripheral.postDelayed(refreshRunnable, 800);
        }
    }

    /**
     * When the last client leaves, it stops the refresh, resets the state to 0 and ends any author
     * step in progress; retryCount is reset on every removal.
     */
    @Override
    protected void onRemoveCallback(ParcelUuid clientId, boolean isLastCallback) {
        try {
            Log.d(TAG, "onRemoveCallback clientId : " + clientId + " isLast : " + isLastCallback);
            if (isLastCallback) {
                peripheral.removeCallback(refreshRunnable);
                unlockState = 0;
                if (stateMachine != null){
                    if (stateMachine.authoring) {
                        stateMachine.sendAuthorFinish();
                    }
                }
            }
            retryCount = 0;
        }catch (Exception eremovecallback){
            Log.e(TAG, "error onRemoveCallback" + eremovecallback);
        }
    }

    /**
     * checkPermission runs before the data is queued; the result is always false because authorize
     * never returns true.
     */
    @Override
    public boolean write(byte[] data) {
        checkPermission();
        return authorize(data);
    }
	
	
}
