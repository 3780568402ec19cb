/*
 * Keeps static Bluetooth proxies for the headset (HFP), A2DP and LE Audio profiles and uses them
 * to connect bonded devices, report whether any device is connected, read connection policies and
 * send vendor AT result codes to headsets. getAllProfile registers one shared listener whose
 * callbacks store each proxy, set its availability flag and refresh the cached connected-device
 * booleans. All this state is static, so every instance sees the same proxies. Each method that
 * uses a proxy checks both its flag and a non-null reference, and otherwise returns false, null or
 * does nothing. start (or getAllProfile) must run before the connect and query methods can do
 * anything, and closeAllProfle releases the headset and A2DP proxies and allows a later
 * registration.
 */
package com.android.bluetooth.ble.app.audioswitch;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.utils.BluetoothReflect;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MiuiConnectManager{
    private static final String TAG = "plgin_MiuiConnectManager";
    /**
     * Cached "some device is connected" results: A2DP and HFP report true and LE Audio false until
     * a proxy connects and the first refresh replaces them.
     */
    private static boolean mA2dpDeviceConnected = true;// default value is true
    private static boolean mHfpDeviceConnected = true;
    private static boolean mLeaDeviceConnected = false;

    /**
     * Connection policies above this value count as enabled; the platform's unknown policy is -1,
     * so it counts as disabled too.
     */
    private static final int CONNECTION_POLICY_FORBIDDEN = 0;
    /**
     * Set true only between onServiceConnected and onServiceDisconnected for the headset profile;
     * callers test this flag as well as the proxy reference.
     */
    private static boolean mBluetoothHeadsetConnected = false;
    private static BluetoothHeadset mHeadsetProxy = null;

    private static boolean mBluetoothA2dpConnected = false;
    private static BluetoothA2dp mA2dpProxy = null;

    private static boolean mBluetoothLeAudioConnected = false;
    /**
     * Held as a plain Object, so its methods are reached by reflection on BluetoothLeAudio.
     */
    private static Object mLeAudioProxy = null;

    private static BluetoothProfile.ServiceListener mProfileServiceListener = null;
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    public void start(Context context){
        getAllProfile(context);
    }

    /**
     * Called from the listener after it stores the proxy, so the query below already sees the new
     * proxy; other profile values change nothing.
     */
    public static void profileServiceConnected(int profile){
        if(profile == BluetoothProfile.A2DP){
            mA2dpDeviceConnected = hasA2dpConnectedDevices();
        }else if(profile == BluetoothProfile.HEADSET){
            mHfpDeviceConnected = hasHfpConnectedDevices();
        }else if(profile == BluetoothProfile.LE_AUDIO){
            mLeaDeviceConnected = hasLeaConnectedDevices();
        }
    }

    public boolean isA2dpDeviceConnected(){
        return mA2dpDeviceConnected;
    }
    public boolean isHfpDeviceConnected(){
        return mHfpDeviceConnected;
    }

    public boolean isLeaDeviceConnected(){
        return mLeaDeviceConnected;
    }

    /**
     * Refreshes all three cached booleans; each query returns false when its proxy is not
     * available.
     */
    public static void updateDeviceConnectedStated(){
	mHfpDeviceConnected = hasHfpConnectedDevices();
        mA2dpDeviceConnected = hasA2dpConnectedDevices();
	updateLeaDeviceConnectedStated();
    }

    public static void updateLeaDeviceConnectedStated(){
        mLeaDeviceConnected = hasLeaConnectedDevices();
        Log.d(TAG, "updateLeaDeviceConnectedStated " + mLeaDeviceConnected);
    }

    /**
     * handle the new connect request
     */
    public void handleConnectDevice(MiuiCandidateDeviceManager.HeadsetState headsetSate, int profile, BluetoothDevice device, Context context){
        // Any exception is logged and swallowed, so a failed connect or pair leaves no trace for
        // the caller.
        try{
            Log.d(TAG, "handleConnectDevice");
            if(device != null) {
                if (null != mAdapter) {
                    // Discovery is cancelled before connecting or pairing, and the fast-connect
                    // scan is stopped and restarted.
                    mAdapter.cancelDiscovery();
                }
                MiuiFastConnectHelper.stopScan();
                // A bonded device gets a direct profile connect, while an unbonded one goes
                // through account-key pairing; a device still bonding is ignored.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    Log.d(TAG, "connectProfile = " + profile);
                    connectProfile(profile, device);
                } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    Log.d(TAG, "start pair" + headsetSate.getLeDevice());
                    // Cloud sync runs with the encrypted account key before pairing starts, and
                    // its returned key is not used here.
                    MiuiFastConnectHelper.syncFromCloud(headsetSate.getAccountKeyEncrypted());
                    MiuiFastConnectHelper.startPair(headsetSate.getAccountKeyEncrypted(), headsetSate.getDeviceId(), context, headsetSate.getAccountKey());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void connectProfile(int profile, BluetoothDevice device){
        Log.d(TAG, "connectProfile, device=" + device);
        try{
            // Only HEADSET and A2DP are handled; LE Audio and other profiles are logged and
            // ignored.
            switch (profile){
                case BluetoothProfile.HEADSET:
                    connectHeadset(device);
                    break;
                case BluetoothProfile.A2DP:
                    connectA2dp(device);
                    break;
                default:
                    Log.d(TAG, "unkown type");
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void connectHeadset(BluetoothDevice device){
        try{
            // connect(BluetoothDevice) is looked up by reflection on the proxy; without an
            // available proxy the call is skipped and only logged.
            if(mBluetoothHeadsetConnected && mHeadsetProxy != null){
                Class<?> clazz = Class.forName("android.bluetooth.BluetoothHeadset");
                Method method = clazz.getMethod("connect", BluetoothDevice.class);
                method.invoke(mHeadsetProxy, device);
            }
            Log.e(TAG, "connect headset -- " + mHeadsetProxy);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void connectA2dp(BluetoothDevice device){
        try{
            if(mBluetoothA2dpConnected && mA2dpProxy != null){
                Class<?> clazz = Class.forName("android.bluetooth.BluetoothA2dp");
                Method method = clazz.getMethod("connect", BluetoothDevice.class);
                method.invoke(mA2dpProxy, device);
            }
            Log.e(TAG, "connect a2dp -- " + mA2dpProxy);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public BluetoothDevice getA2dpActiveDevice(){
        BluetoothDevice device = null;
        try{
            // Returns null when the A2DP proxy is not available or the reflective getActiveDevice
            // call fails.
            if(mBluetoothA2dpConnected && mA2dpProxy != null){
                Class<?> clazz = Class.forName("android.bluetooth.BluetoothA2dp");
                Method method = clazz.getMethod("getActiveDevice");
                device = (BluetoothDevice)method.invoke(mA2dpProxy);
            }
            Log.e(TAG, "fetch active -- " + mA2dpProxy);
        }catch (Exception e){
            e.printStackTrace();
        }
        return device;
    }

    public static boolean hasHfpConnectedDevices(){
        try{
            if(mBluetoothHeadsetConnected && mHeadsetProxy != null){
                List<BluetoothDevice> devices = mHeadsetProxy.getConnectedDevices();
                // True only for a non-null, non-empty list; any exception also gives false.
                if(devices != null && devices.size() > 0){
                    return true;
                }else
                    Log.d(TAG, "devices is empty");
            }
            Log.e(TAG, "getConnectedDevices -- " + mHeadsetProxy);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasA2dpConnectedDevices() {
        try {
            if (mBluetoothA2dpConnected && mA2dpProxy != null) {
                List<BluetoothDevice> devices = mA2dpProxy.getConnectedDevices();
                if (devices != null && devices.size() > 0) {
                    return true;
                } else
                    Log.d(TAG, "a2dp connected devices is empty");
            }
            Log.e(TAG, "getConnectedDevices -- " + mA2dpProxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasLeaConnectedDevices() {
        try {
            Log.e(TAG, "hasLeaConnectedDevices" + mBluetoothLeAudioConnected);
            if (mBluetoothLeAudioConnected && mLeAudioProxy != null) {
                // getConnectedDevices is called by reflection because the proxy is held as Object;
                // a result that is not a non-empty List counts as no connection.
                Class<?> clazz = Class.forName("android.bluetooth.BluetoothLeAudio");
                Method method = clazz.getMethod("getConnectedDevices");
                Object object = method.invoke(mLeAudioProxy);
                if (object instanceof List && ((List)object).size() > 0) {
                    Log.e(TAG, "hasLeaConnectedDevices is list " + ((List)object).size());
                    return true;
                } else
                    Log.e(TAG, "Lea connected device is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "getConnectedDevices -- " + mLeAudioProxy);
        return false;
    }

    public void configAudioSwitchStateForConnectedDevces(Context context, boolean isUnregisterReceiver){
        try{
            // Only connected headsets are visited, and devices whose saved state is "0" are
            // skipped in both modes.
            if(mBluetoothHeadsetConnected && mHeadsetProxy != null){
                List<BluetoothDevice> devices = mHeadsetProxy.getConnectedDevices();
                if(devices != null && devices.size() > 0){
                    for(BluetoothDevice device : devices){
                        String savedState = MiuiAutoSwitchConst.getAudioSwitchSate(context, device);
                        if("0".equals(savedState))
                            continue;
                        if(isUnregisterReceiver){
                            // disable audio auto switching on the headset
                            sendATCommand("+XIAOMI", "FF01020103020E00FF", device);
                        }else{
                            // re-enable audio auto switching where it was switched on
                            if("1".equals(savedState)){
                                // Only devices saved as "1" are re-sent here, so sendAudioSwitchAT
                                // always takes its "1" branch from this caller.
                                sendAudioSwitchAT(context, device, savedState);
                            }
                        }
                    }
                }else                   
                    Log.d(TAG, "devices is empty");

            }
            Log.e(TAG, "configAudioSwitchStateForConnectedDevces -- " + mHeadsetProxy);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public BluetoothDevice getHeadsetActiveDevice(){
        BluetoothDevice device = null;
        try{
            // Same pattern as the A2DP lookup: null when the headset proxy is unavailable or
            // reflection fails.
            if(mBluetoothHeadsetConnected && mHeadsetProxy != null){
                Class<?> clazz = Class.forName("android.bluetooth.BluetoothHeadset");
                Method method = clazz.getMethod("getActiveDevice");
                device = (BluetoothDevice)method.invoke(mHeadsetProxy);
            }         
            Log.e(TAG, "fetch active -- " + mHeadsetProxy);
        }catch (Exception e){
            e.printStackTrace();
        }
        return device;
    }

    //register the profile proxies once, otherwise refresh the connected states
    public void getAllProfile(Context context){
        try{
            // The listener is static and created once until closeAllProfle clears it, so proxies
            // are requested again only after that. Later calls, from this or any other instance,
            // only refresh the cached states.
            if(mAdapter != null && mProfileServiceListener == null){
                Log.d(TAG, "getProfileProxy");
                // The three proxy requests share this one listener, which tells the profiles apart
                // by the profile id.
                mProfileServiceListener = new BluetoothProfile.ServiceListener(){
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        Log.d(TAG, "mProfileServiceListener onServiceConnected" + profile);
                        // The refresh runs after the switch below stores the new proxy.
                        switch (profile){
                            case BluetoothProfile.HEADSET:
                                // The proxy and flag are set before profileServiceConnected runs
                                // so the refresh uses the new proxy.
                                mHeadsetProxy = (BluetoothHeadset) proxy;
                                mBluetoothHeadsetConnected = true;
                                break;
                            case BluetoothProfile.A2DP:
                                mA2dpProxy = (BluetoothA2dp) proxy;
                                mBluetoothA2dpConnected = true;
                                break;
                            case BluetoothProfile.LE_AUDIO:
                                mLeAudioProxy = proxy;
                                mBluetoothLeAudioConnected = true;
                                break;
                        }
                        profileServiceConnected(profile);
                    }
                    @Override
                    public void onServiceDisconnected(int profile) {
                        Log.d(TAG, "mProfileServiceListener onServiceDisconnected" + profile);
                        switch (profile){
                            case BluetoothProfile.HEADSET:
                                mBluetoothHeadsetConnected = false;
                                break;
                            case BluetoothProfile.A2DP:
                                mBluetoothA2dpConnected = false;
                                break;
                            case BluetoothProfile.LE_AUDIO:
                                mBluetoothLeAudioConnected = false;
                                break;
                        }
                    }
                };
                if (mAdapter != null) {
                    // getProfileProxy answers asynchronously through the listener, so the proxies
                    // are not yet usable when this method returns.
                    mAdapter.getProfileProxy(context, mProfileServiceListener, BluetoothProfile.A2DP);
                    mAdapter.getProfileProxy(context, mProfileServiceListener, BluetoothProfile.HEADSET);
                    mAdapter.getProfileProxy(context, mProfileServiceListener, BluetoothProfile.LE_AUDIO);
                } else {
                    Log.e(TAG, "adpter proxy is null.");
                }
            } else {
                Log.e(TAG, "mProfileServiceListener exist");
                // Reached on a second call, or when the adapter is null; with no proxies the
                // refresh sets all three cached states to false.
                updateDeviceConnectedStated();
            }
        }catch(Exception e){
            Log.e(TAG, "error " + e);
        }
    }

    public void stop(){
    }

    /**
     * Clearing the listener after closing lets the next getAllProfile request fresh proxies; the
     * LE Audio proxy and the availability flags are left as they are.
     */
    public void closeAllProfle(){
        closeHeadsetProxy();
        closeA2dpProxy();
        mProfileServiceListener = null;
    }

    private void closeHeadsetProxy(){
        try{
            Log.w(TAG, "closeHeadsetProxy");
            if(mAdapter != null && mHeadsetProxy != null){
                mAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadsetProxy);
                // Nulling the reference makes the null checks in the other methods fail, so the
                // closed proxy is not used again.
                mHeadsetProxy = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void closeA2dpProxy(){
        try{
            Log.w(TAG, "closeA2dpProxy");
            if(mAdapter != null && mA2dpProxy != null){
                mAdapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dpProxy);
                mA2dpProxy = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * sendVendorSpecificResultCode sends the vendor id and AT string to the given headset; without
     * an available headset proxy nothing is sent and nothing is reported.
     */
    public void sendATCommand(String vendor_id, String AT, BluetoothDevice device){
        try{
            if(mBluetoothHeadsetConnected && mHeadsetProxy != null)
                mHeadsetProxy.sendVendorSpecificResultCode(device, vendor_id, AT);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public BluetoothDevice getBluetoothDevice(String address){
        // The address is validated first because getRemoteDevice throws IllegalArgumentException
        // on a malformed address; empty or invalid input returns null.
        if(TextUtils.isEmpty(address) || !BluetoothAdapter.checkBluetoothAddress(address))
            return null;
        if(mAdapter != null){
            BluetoothDevice device = mAdapter.getRemoteDevice(address);
            return device;
        }
        return null;
    }

    //write the saved account keys to the connected headsets
    public void writeAccountKey(Context context){
        try{
            if(mBluetoothHeadsetConnected && mHeadsetProxy != null){
                List<BluetoothDevice> devices = mHeadsetProxy.getConnectedDevices();
                if(devices != null && devices.size() > 0){
                    // Saved account keys are looked up by device address; devices with no entry
                    // are skipped.
                    HashMap<String, String> akMap = MiuiAutoSwitchConst.getAcountKeys(context);
                    if(akMap != null && akMap.size() > 0){
                        for(BluetoothDevice device : devices){
                            String akStr = akMap.get(device.getAddress());
                            // Only 32-character keys are sent; the frame is 10 + 2 + 2 + 32 + 2 =
                            // 48 characters and is lowercased before sending.
                            if(!TextUtils.isEmpty(akStr) && akStr.length() == 32){
                                akStr = ("FF01020103" + "11" + "03" + akStr + "FF");
                                Log.d(TAG, "send AT");
                                sendATCommand("+XIAOMI", akStr.toLowerCase(), device);
                            }
                        }
                    }
                }
            }else
                Log.e(TAG, "getHfpConnectedDevices hfp proxy is null");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True as soon as any bonded device has saved state "1"; no adapter, no bonds or an exception
     * gives false.
     */
    public boolean hasSupportAudioSwitchDevice(Context context){
        try{
            if(mAdapter != null){
                Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
                if(devices != null && devices.size() > 0){
                    for(BluetoothDevice device : devices){
                        if(device != null){
                            String savedState = MiuiAutoSwitchConst.getAudioSwitchSate(context, device.getAddress());
                            if("1".equals(savedState))
                                return true;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean checkConnectEnable(BluetoothDevice device, int profile){
        try{
            if(device != null){
                // Bonded devices need a connection policy above forbidden for the requested
                // profile; unbonded ones return true for the pairing path, while bonding devices
                // and a null device return false.
                switch (device.getBondState()){
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(TAG, "checkConnectEnable profile = " + profile);
                        if(profile == BluetoothProfile.A2DP && isA2dpConnectionEnable(device))
                            return true;
                        if(profile == BluetoothProfile.HEADSET && isHFPConnectionEnable(device))
                            return true;
                        // A bonded device asked for any profile other than A2DP or HEADSET falls
                        // through to false.
                        break;
                    case BluetoothDevice.BOND_NONE:
                        return true;
                    default:
                        return false;

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean isA2dpConnectionEnable(BluetoothDevice device){
        try{
            // The policy is read through BluetoothReflect only after the proxy and device checks
            // pass, since the condition short-circuits.
            if(mBluetoothA2dpConnected && mA2dpProxy != null && device != null
                    && BluetoothReflect.getConnectionPolicy(mA2dpProxy, device) > CONNECTION_POLICY_FORBIDDEN)
                return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean isHFPConnectionEnable(BluetoothDevice device){
        try{
            if(mBluetoothHeadsetConnected && mHeadsetProxy != null && device != null
                    && BluetoothReflect.getConnectionPolicy(mHeadsetProxy, device) > CONNECTION_POLICY_FORBIDDEN)
                return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null or empty saved state sends nothing; "1" sends the enable commands chosen by the AT
     * state; any other value sends the same disable string used in
     * configAudioSwitchStateForConnectedDevces.
     */
    public void sendAudioSwitchAT(Context context, BluetoothDevice device, String savedState){
        Log.d(TAG, "savedState = " + savedState);
        String atState;
        try{
            if(!TextUtils.isEmpty(savedState)) {
                if ("1".equals(savedState)) {
                    atState = MiuiAutoSwitchConst.getAudioSwitchATState(context, device);
                    //no saved AT state yet, derive it from the device's AT version
                    if (TextUtils.isEmpty(atState)) {
                        String atVersion = MiuiAutoSwitchConst.getAudioSwitchAtVersion(MiuiAutoSwitchConst.getDeviceId(device, context));
                        Log.d(TAG, "savedState is not null but at state is empty " + atVersion);
                        MiuiAutoSwitchConst.setAudioSwitchATState(context, device, atVersion);
                        atState = atVersion;
                    }

                    // AT state "0" sends the first command, "1" sends both, "2" sends only the
                    // second, and any other value sends nothing.
                    if ("0".equals(atState)) {
                        sendATCommand("+XIAOMI", "FF01020103020E01FF", device);
                    } else if ("1".equals(atState)) {
                        sendATCommand("+XIAOMI", "FF01020103020E01FF", device);
                        sendATCommand("+XIAOMI", "FF01020103020E11FF", device);
                    } else if ("2".equals(atState)) {
                        sendATCommand("+XIAOMI", "FF01020103020E11FF", device);
                    }
                } else {
                    sendATCommand("+XIAOMI", "FF01020103020E00FF", device);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
