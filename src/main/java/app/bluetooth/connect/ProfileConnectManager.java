/*
 * Keeps the HEADSET, A2DP and LE Audio profile proxies, their ready flags and connected flags in
 * static fields, so every instance shares them. It uses those proxies to connect profiles, check
 * connection policy and send vendor-specific result codes to connected headsets. init registers
 * one shared service listener that asks the adapter for the three proxies, and the package-private
 * setters hold what arrives. Every query first checks the ready flag and that the proxy is
 * non-null, and otherwise returns false or does nothing. handleConnectDevice is the main entry: a
 * bonded device goes to connectProfile, and an unbonded one goes to the cloud sync and pairing
 * helpers.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class ProfileConnectManager {
    private static BluetoothA2dp a2dpProxy;
    private static boolean a2dpReady;
    /**
     * Starts as true, so getHeadsetConnected reports true until refreshConnectionStates or
     * updateConnectionState queries the proxy.
     */
    private static boolean headsetConnected = true;
    private static BluetoothHeadset headsetProxy;
    private static boolean headsetReady;
    private static BluetoothLeAudio leAudioProxy;
    private static boolean leAudioReady;
    /**
     * Also starts as true, while leaConnected starts as false, so the initial getters disagree
     * until a refresh runs.
     */
    private static boolean a2dpConnected = true;
    private static boolean leaConnected;
    /**
     * Static, so only the first registerProfileListener call in the process requests proxies;
     * later calls only refresh the flags.
     */
    private static BluetoothProfile.ServiceListener profileListener;
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, which is why
     * getDeviceByAddress and registerProfileListener test it.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * The setters are package-private, so only classes in this package can replace the proxies or
     * flip the ready flags.
     */
    static void setA2dpProxy(BluetoothA2dp a2dpProxy2) {
        a2dpProxy = a2dpProxy2;
    }

    static void setA2dpReady(boolean ready) {
        a2dpReady = ready;
    }

    static void setHeadsetReady(boolean ready) {
        headsetReady = ready;
    }

    static void setLeAudioReady(boolean ready) {
        leAudioReady = ready;
    }

    static void setHeadsetProxy(BluetoothHeadset headsetProxy2) {
        headsetProxy = headsetProxy2;
    }

    static void setLeAudioProxy(BluetoothLeAudio leaProxy) {
        leAudioProxy = leaProxy;
    }

    public static void updateLeaConnectedState() {
        leaConnected = hasLeaConnectedDevices();
        Log.d("MiuiConnectManager", "updateLeaDeviceConnectedStated " + leaConnected);
    }

    /**
     * Looks up connect(BluetoothDevice) by name and invokes it on the A2DP proxy. The call is
     * skipped when the proxy is not ready, and reflection errors land in the catch.
     */
    private void connectA2dp(BluetoothDevice device) {
        try {
            if (a2dpReady && a2dpProxy != null) {
                // connect() is invoked reflectively
                Class.forName("android.bluetooth.BluetoothA2dp").getMethod("connect", new Class[]{BluetoothDevice.class}).invoke(a2dpProxy, new Object[]{device});
            }
            // Logged whether or not connect was invoked.
            Log.e("MiuiConnectManager", "connect a2dp -- " + a2dpProxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectHeadset(BluetoothDevice device) {
        try {
            if (headsetReady && headsetProxy != null) {
                // connect() is invoked reflectively
                Class.forName("android.bluetooth.BluetoothHeadset").getMethod("connect", new Class[]{BluetoothDevice.class}).invoke(headsetProxy, new Object[]{device});
            }
            Log.e("MiuiConnectManager", "connect headset -- " + headsetProxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls getConnectionPolicy(BluetoothDevice) declared on the proxy's own runtime class and
     * parses the string form of the reply. For example, a reply of 100 parses to 100. A null
     * proxy, a method not declared on that exact class, or a non-numeric reply returns -1.
     */
    public static int getConnectionPolicy(Object proxy, BluetoothDevice device) {
        try {
            return Integer.parseInt(proxy.getClass().getDeclaredMethod("getConnectionPolicy", new Class[]{BluetoothDevice.class}).invoke(proxy, new Object[]{device}).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MiuiConnectManager", "error " + e);
            return -1;
        }
    }

    /**
     * True only when the proxy is ready and lists at least one connected device. A null or empty
     * list, an unready proxy or an exception all give false.
     */
    public static boolean hasA2dpConnectedDevices() {
        try {
            if (a2dpReady && a2dpProxy != null) {
                List devices = a2dpProxy.getConnectedDevices();
                if (devices != null && devices.size() > 0) {
                    return true;
                }
                Log.d("MiuiConnectManager", "a2dp connected devices is empty");
            }
            Log.e("MiuiConnectManager", "getConnectedDevices -- " + a2dpProxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same rule as hasA2dpConnectedDevices, applied to the headset proxy.
     */
    public static boolean hasHeadsetConnectedDevices() {
        try {
            if (headsetReady && headsetProxy != null) {
                List devices = headsetProxy.getConnectedDevices();
                if (devices != null && devices.size() > 0) {
                    return true;
                }
                Log.d("MiuiConnectManager", "devices is empty");
            }
            Log.e("MiuiConnectManager", "getConnectedDevices -- " + headsetProxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same rule for LE Audio; here the final log runs on every false path.
     */
    public static boolean hasLeaConnectedDevices() {
        try {
            Log.e("MiuiConnectManager", "hasLeaConnectedDevices" + leAudioReady);
            if (leAudioReady && leAudioProxy != null) {
                List devices = leAudioProxy.getConnectedDevices();
                if (devices == null || devices.size() <= 0) {
                    Log.e("MiuiConnectManager", "Lea connected device is empty");
                } else {
                    Log.e("MiuiConnectManager", "hasLeaConnectedDevices is list " + devices.size());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("MiuiConnectManager", "getConnectedDevices -- " + leAudioProxy);
        return false;
    }

    // Profile codes: 1 = HEADSET, 2 = A2DP, 22 = LE_AUDIO
    public static void updateConnectionState(int code) {
        // Any code other than the three profiles leaves all the flags unchanged.
        if (code == BluetoothProfile.A2DP) {
            a2dpConnected = hasA2dpConnectedDevices();
        } else if (code == BluetoothProfile.HEADSET) {
            headsetConnected = hasHeadsetConnectedDevices();
        } else if (code == BluetoothProfile.LE_AUDIO) {
            leaConnected = hasLeaConnectedDevices();
        }
    }

    public void init(Context context) {
        registerProfileListener(context);
    }

    /**
     * Does nothing; the static proxies, flags and listener all stay as they are.
     */
    public void reset() {
    }

    /**
     * Queries all three proxies again; any proxy not yet ready yields false for its flag.
     */
    public void refreshConnectionStates() {
        headsetConnected = hasHeadsetConnectedDevices();
        a2dpConnected = hasA2dpConnectedDevices();
        updateLeaConnectedState();
    }

    /**
     * For each connected headset, looks up its address in the saved map and sends the stored key,
     * wrapped in a fixed prefix and suffix, as a vendor result code. Nothing is sent when the
     * headset proxy is not ready, no headset is connected, or the map is null or empty.
     */
    public void sendAccountKeysToHeadsets(Context context) {
        try {
            if (!headsetReady || headsetProxy == null) {
                Log.e("MiuiConnectManager", "getHfpConnectedDevices hfp proxy is null");
                return;
            }
            List<BluetoothDevice> devices = headsetProxy.getConnectedDevices();
            if (devices != null && devices.size() > 0) {
                HashMap<String, String> syncedAccountKeyMap = AudioSwitchConst.loadSyncedDevices(context);
                if (syncedAccountKeyMap != null && syncedAccountKeyMap.size() > 0) {
                    for (BluetoothDevice device : devices) {
                        String key = syncedAccountKeyMap.get(device.getAddress());
                        // A device with no entry, or with a key of any length other than 32 (for
                        // example 31 characters), is skipped.
                        if (!TextUtils.isEmpty(key) && key.length() == 32) {
                            // Vendor AT payload carrying the synced account key
                            String sb = "FF010201031103" + key + "FF";
                            Log.d("MiuiConnectManager", "send AT account key");
                            // The whole payload, prefix and suffix included, is lowercased before
                            // sending.
                            sendVendorCommand("+XIAOMI", sb.toLowerCase(), device);
                        }
                    }
                    return;
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unbonded (BOND_NONE) device returns true so it can
     * go on to pairing, while a device still bonding (11) returns false. A bonded device needs a
     * positive policy, and only A2DP and HEADSET types are checked; any other type returns false.
     */
    public boolean canConnectProfile(BluetoothDevice device, int type) {
        boolean canConnect = false;
        if (device == null) {
            return false;
        }
        try {
            int bondState = device.getBondState();
            if (bondState != BluetoothDevice.BOND_BONDED) {
                if (bondState != BluetoothDevice.BOND_NONE) {
                    return false;
                }
                return true;
            }
            Log.d("MiuiConnectManager", "checkConnectEnable profile = " + type);
            // The policy helpers check proxy readiness themselves, so a bonded device whose proxy
            // is not ready also gets false.
            if (type == BluetoothProfile.A2DP) {
                if (hasA2dpConnectPolicy(device)) {
                    canConnect = true;
                }
                return canConnect;
            } else if (type != BluetoothProfile.HEADSET) {
                return false;
            } else {
                if (hasHeadsetConnectPolicy(device)) {
                    canConnect = true;
                }
                return canConnect;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For each connected headset whose saved state is not "0": when cmd is true, one fixed vendor
     * command is sent; when cmd is false, only a saved state of "1" goes on to
     * applySavedAudioState. A null saved state is not "0", so it passes the first test: with cmd
     * true it gets the command, and with cmd false nothing happens.
     */
    public void configAudioSwitchStates(Context context, boolean cmd) {
        try {
            if (headsetReady && headsetProxy != null) {
                List<BluetoothDevice> devices = headsetProxy.getConnectedDevices();
                if (devices == null || devices.size() <= 0) {
                    Log.d("MiuiConnectManager", "devices is empty");
                } else {
                    for (BluetoothDevice device : devices) {
                        String savedState = AudioSwitchConst.getAudioSwitchState(context, device);
                        if (!"0".equals(savedState)) {
                            if (cmd) {
                                sendVendorCommand("+XIAOMI", "FF01020103020E00FF", device);
                            } else if ("1".equals(savedState)) {
                                applySavedAudioState(context, device, savedState);
                            }
                        }
                    }
                }
            }
            Log.e("MiuiConnectManager", "configAudioSwitchStateForConnectedDevces -- " + headsetProxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only HEADSET and A2DP connect, and each helper silently skips an unready proxy. Any other
     * type is only logged.
     */
    public void connectProfile(int type, BluetoothDevice device) {
        Log.d("MiuiConnectManager", "connectProfile, device=" + device);
        try {
            if (type == BluetoothProfile.HEADSET) {
                connectHeadset(device);
            } else if (type != BluetoothProfile.A2DP) {
                Log.d("MiuiConnectManager", "unkown type");
            } else {
                connectA2dp(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerProfileListener(Context context) {
        try {
            // With no adapter or an existing listener, no proxies are requested and only the flags
            // are refreshed.
            if (this.adapter == null || profileListener != null) {
                Log.e("MiuiConnectManager", "mProfileServiceListener exist");
                refreshConnectionStates();
                return;
            }
            profileListener = new ProfileServiceListener(this);
            // Proxies arrive asynchronously through the listener's callbacks, not as return
            // values. Codes 1 and 2 are HEADSET and A2DP and use the application context, while LE
            // Audio uses the given context.
            this.adapter.getProfileProxy(context.getApplicationContext(), profileListener, 1);
            this.adapter.getProfileProxy(context.getApplicationContext(), profileListener, 2);
            this.adapter.getProfileProxy(context, profileListener, BluetoothProfile.LE_AUDIO);
        } catch (Exception e) {
            Log.e("MiuiConnectManager", "error " + e);
        }
    }

    public BluetoothDevice getDeviceByAddress(String address) {
        // checkBluetoothAddress accepts only the uppercase colon form, so "00:11:22:AA:BB:CC"
        // passes and the lowercase "00:11:22:aa:bb:cc" returns null.
        if (TextUtils.isEmpty(address) || !BluetoothAdapter.checkBluetoothAddress(address) || this.adapter == null) {
            return null;
        }
        return this.adapter.getRemoteDevice(address);
    }

    /**
     * Before acting on the bond state, cancels classic discovery and restarts the BLE scan. A
     * device still in the bonding state gets those two steps but is neither connected nor paired.
     */
    public void handleConnectDevice(HeadsetInfo headsetInfo, int profile, BluetoothDevice device, Context context) {
        try {
            Log.d("MiuiConnectManager", "handleConnectDevice");
            if (device != null) {
                if (this.adapter != null) {
                    this.adapter.cancelDiscovery();
                }
                FastConnectHelper.restartBleScan();
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    Log.d("MiuiConnectManager", "connectProfile = " + profile);
                    connectProfile(profile, device);
                } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    Log.d("MiuiConnectManager", "start pair" + headsetInfo.getDevice());
                    FastConnectHelper.syncAccountKeyFromCloud(headsetInfo.getRawAccountKey());
                    // pairWithAccountKey does nothing when a pairing instance already exists, so a
                    // repeated call while pairing leaves the first pairing's data in place.
                    FastConnectHelper.pairWithAccountKey(headsetInfo.getRawAccountKey(), headsetInfo.getDeviceId(), context, headsetInfo.getAccountKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasA2dpConnectPolicy(BluetoothDevice device) {
        try {
            // A policy of 0 and the -1 error value both fail the above-zero test and return false.
            if (!a2dpReady || a2dpProxy == null || device == null || getConnectionPolicy(a2dpProxy, device) <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean getA2dpConnected() {
        return a2dpConnected;
    }

    public boolean hasHeadsetConnectPolicy(BluetoothDevice device) {
        try {
            // Same rule as hasA2dpConnectPolicy, checked against the headset proxy.
            if (!headsetReady || headsetProxy == null || device == null || getConnectionPolicy(headsetProxy, device) <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean getHeadsetConnected() {
        return headsetConnected;
    }

    public boolean getLeaConnected() {
        return leaConnected;
    }

    /**
     * When the headset proxy is not ready, the command is dropped without any log.
     */
    public void sendVendorCommand(String vendorId, String command, BluetoothDevice device) {
        try {
            if (headsetReady && headsetProxy != null) {
                headsetProxy.sendVendorSpecificResultCode(device, vendorId, command);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty saved state sends nothing. A saved state of "1" picks commands from the
     * multi-connect switch state, and any other non-empty value sends one fixed command.
     */
    public void applySavedAudioState(Context context, BluetoothDevice device, String savedState) {
        Log.d("MiuiConnectManager", "savedState = " + savedState);
        try {
            if (!TextUtils.isEmpty(savedState)) {
                if ("1".equals(savedState)) {
                    String switchState = AudioSwitchConst.getMultiConnectSwitchState(context, device);
                    // When no switch state is stored, one is derived from the device's saved state
                    // and written back, so the next call reads it directly.
                    if (TextUtils.isEmpty(switchState)) {
                        switchState = AudioSwitchConst.getDeviceTypeCode(AudioSwitchConst.getSavedState(device, context));
                        Log.d("MiuiConnectManager", "savedState is not null but at state is empty " + switchState);
                        AudioSwitchConst.setNewAudioSwitchAt(context, device, switchState);
                    }
                    // Switch state "0" sends the first command, "1" sends the first and then the
                    // second, and "2" sends only the second. Any other value, including an empty
                    // derived one, sends nothing.
                    if ("0".equals(switchState)) {
                        sendVendorCommand("+XIAOMI", "FF01020103020E01FF", device);
                    } else if ("1".equals(switchState)) {
                        sendVendorCommand("+XIAOMI", "FF01020103020E01FF", device);
                        sendVendorCommand("+XIAOMI", "FF01020103020E11FF", device);
                    } else if ("2".equals(switchState)) {
                        sendVendorCommand("+XIAOMI", "FF01020103020E11FF", device);
                    }
                } else {
                    sendVendorCommand("+XIAOMI", "FF01020103020E00FF", device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
