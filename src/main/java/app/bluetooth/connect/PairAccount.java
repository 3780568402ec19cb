/*
 * A process-wide pairing helper kept in a static instance. getInstance creates it, setPairingData
 * computes the key to match and starts the scan, and gattCallback asks for the bond and then ends
 * the pairing. The static setters are the only way the device and GATT fields get set. finish
 * closes the GATT and clears the static instance, so the next getInstance builds a fresh helper.
 */
package app.bluetooth.connect;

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
 * Pairs an unbonded headset of the user's account: scans (AccountScanCallback) until an
 * advertisement's scrambled account key equals the scrambled form of the account key that the
 * cloud holds for the headset, connects to that device over GATT and asks for the bond once the
 * link is up. One pairing runs at a time; it ends when the bond is asked for or the link fails.
 */
public class PairAccount {
    private static final String TAG = "MiuiAudioPairAccount";
    private static PairAccount instance;

    private final Context context;
    private final BluetoothLeScanner scanner;
    private final ScanCallback scanCallback = new AccountScanCallback(this);
    /**
     * Read once at construction; a later change to AudioSwitchConst.debugPair does not reach an
     * existing instance.
     */
    private final boolean debug = AudioSwitchConst.debugPair;
    /**
     * Empty until setPairingData runs; finish does not clear it.
     */
    private String addressHash = "";
    private BluetoothDevice remoteDevice;
    private BluetoothGatt gatt;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange status " + status + " newState " + newState);
            // The bond is asked for only on a successful connect with a device already set; a
            // connect before setRemoteDevice asks for nothing but still finishes.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED && remoteDevice != null) {
                remoteDevice.createBond();
            }
            // Outcomes: success with connected asks for the bond and then finishes; any failing
            // status finishes; success with another state, such as a plain disconnect, leaves the
            // helper waiting.
            if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_CONNECTED) {
                finish();
            }
        }
    };

    private PairAccount(Context context) {
        // The application context is kept because the instance lives on in a static field; the
        // given context is used when there is no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter or no LE scanner leaves scanner null, which makes setPairingData finish at
        // once.
        this.scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    /**
     * The static synchronized methods and finish all lock PairAccount.class, so this check never
     * races the clearing in finish.
     */
    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public static synchronized PairAccount getInstance(Context context) {
        if (instance == null) {
            instance = new PairAccount(context);
        }
        return instance;
    }

    /**
     * Starts the scan for the headset whose advertised (scrambled) key is the scrambled form of
     * cloudAccountKey, the hex account key synced for it.
     */
    public void setPairingData(byte[] accountKey, String cloudAccountKey) {
        addressHash = FastConnectHelper.getAccountKeyByAddress(cloudAccountKey);
        // A null or empty key would match nothing, so the helper ends without scanning.
        if (scanner == null || addressHash == null || addressHash.isEmpty()) {
            Log.d(TAG, "no scanner or no account key to look for");
            finish();
            return;
        }
        scanner.startScan(scanCallback);
    }

    /** The scrambled account key that the advertisement carries, as the fast connect parser reads it. */
    byte[] extractAddress(ScanResult result) {
        return FastConnectHelper.getAccountKey(result);
    }

    private void finish() {
        // Same lock as getInstance; the instance check stops a stale helper from clearing a newer
        // one that has replaced it.
        synchronized (PairAccount.class) {
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            if (instance == this) {
                instance = null;
            }
        }
    }

    static boolean isDebug(PairAccount pairAccount) {
        return pairAccount.debug;
    }

    static String getAddressHash(PairAccount pairAccount) {
        return pairAccount.addressHash;
    }

    static String toHexString(byte[] bytes) {
        return AudioSwitchConst.bytesToHex(bytes);
    }

    static void setRemoteDevice(PairAccount pairAccount, BluetoothDevice device) {
        pairAccount.remoteDevice = device;
    }

    static void setGatt(PairAccount pairAccount, BluetoothGatt bluetoothGatt) {
        pairAccount.gatt = bluetoothGatt;
    }

    static Context getContext(PairAccount pairAccount) {
        return pairAccount.context;
    }

    static BluetoothGattCallback getGattCallback(PairAccount pairAccount) {
        return pairAccount.gattCallback;
    }

    static BluetoothLeScanner getScanner(PairAccount pairAccount) {
        return pairAccount.scanner;
    }

    static ScanCallback getScanCallback(PairAccount pairAccount) {
        return pairAccount.scanCallback;
    }
}
