/*
 * Stores and reads per-device values in named SharedPreferences files, all opened with
 * MODE_MULTI_PROCESS. When LE Audio is supported, an entry under "leaudio" plus an address can
 * hold two member addresses joined by '#'. putString and putBoolean then write the value for both
 * members, and getPrimaryDevice and getPairDevice read that pair back. Keys are built as a prefix
 * followed by a device address, and copyDeviceInfo and checkUnbondedAddress rely on this to find
 * every entry of one device by substring match.
 */
package com.android.bluetooth.ble.app.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.headset.plugin.QcomLeAudioManager;

import java.util.Map;
import java.util.Set;

public class MiuiSharedPreferencesUtils {

    static final String TAG = "MiuiSharedPreferencesUtils_Plugin";

    /**
     * Prefix of the key whose value, "first#second", lists the addresses of a two-member LE Audio
     * group. It is read from whichever file the caller names.
     */
    public static final String KEY_LE_AUDIO_STATE = "leaudio";

    /**
     * Name of the file holding the CSIP entries read by getCsipStringFromSharedPreferences.
     */
    private static final String HEADSET_DEVICE_INFO = "DeviceIdCached" ;

    public static final String CSIP_PREFIX = "CSIP_PREFIX" ;

    public static void putString(Context context, String address, String FILE_NAME, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_MULTI_PROCESS);
        // Starts empty so the single-key branch below is taken when LE Audio is unsupported, the
        // address is empty or no group entry exists.
        String[] groupArr = new String[0];
        if (QcomLeAudioManager.isLeAudioSupported(context)) {
            if(!TextUtils.isEmpty(address)) {
                String primary = sharedPreferences.getString(MiuiSharedPreferencesUtils.KEY_LE_AUDIO_STATE + address, "");
                if (! TextUtils.isEmpty(primary)) {
                    groupArr = primary.split("#");
                }
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Mirrors the value to both group members only when the entry splits into at least two
        // differing parts. For example, "AA#BB" with key "vol" writes "volAA" and "volBB", while
        // "AA#AA" or "AA" falls back to key plus address.
        if (groupArr.length > 1 && !groupArr[0].equals(groupArr[1])) {
            editor.putString(key + groupArr[0], value);
            editor.putString(key + groupArr[1], value);
            Log.d(TAG, "LEA putString "  + key + groupArr[0] + "|" + groupArr[1] + " data:" + value);
        }else {
            editor.putString(key + (!TextUtils.isEmpty(address)?address:""), value);
            Log.d(TAG, "putString "  + key + address+ " data:" + value);
        }
        // apply queues the disk write asynchronously, unlike the other writers here, which use
        // commit and block until the write finishes.
        editor.apply();
    }

    /**
     * Returns the first address of the device's LE Audio group when the group entry names two
     * different members. It returns an empty string for a null device, when LE Audio is
     * unsupported, and in every other case.
     */
    public static String getPrimaryDevice(BluetoothDevice bluetoothDevice,Context context,
                                          String sp_name) {
        if (bluetoothDevice == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(sp_name,
                Context.MODE_MULTI_PROCESS);
        String[] groupArr = null;
        if (QcomLeAudioManager.isLeAudioSupported(context)) {
            String primary = sp.getString(MiuiSharedPreferencesUtils.KEY_LE_AUDIO_STATE + bluetoothDevice.getAddress(),"");
            if(!TextUtils.isEmpty(primary)) {
                groupArr = primary.split("#");
            }
        }
        if (groupArr != null && groupArr.length > 1 && ! groupArr[0].equals(groupArr[1])) {
            return groupArr[0];
        }
        return "";
    }

    public static String getCsipStringFromSharedPreferences(Context context, String address) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MiuiSharedPreferencesUtils.HEADSET_DEVICE_INFO,
                Context.MODE_MULTI_PROCESS);
        String res = sharedPreferences.getString(MiuiSharedPreferencesUtils.CSIP_PREFIX + address, "");
        Log.d(TAG, "CSIP_PREFIX" + address + " csip res = " + res);
        return res;
    }

    /**
     * Like getPrimaryDevice, but returns both members joined by ';', e.g. "AA;BB" for a stored
     * "AA#BB", and an empty string otherwise.
     */
    public static String getPairDevice(BluetoothDevice bluetoothDevice,Context context,
                                       String sp_name) {
        if (bluetoothDevice != null) {
            SharedPreferences sp = context.getSharedPreferences(sp_name,
                    Context.MODE_MULTI_PROCESS);
            String[] groupArr = null;
            if (QcomLeAudioManager.isLeAudioSupported(context)) {
                String primary = sp.getString(MiuiSharedPreferencesUtils.KEY_LE_AUDIO_STATE + bluetoothDevice.getAddress(),"");
                if(!TextUtils.isEmpty(primary)) {
                    groupArr = primary.split("#");
                }
            }
            if (groupArr != null && groupArr.length > 1 && !groupArr[0].equals(groupArr[1])) {
                return groupArr[0] + ";" + groupArr[1];
            }
        } else {
            Log.e(TAG,"get pair device is null");
        }
        return "";
    }

    /**
     * Uses the same group mirroring as putString, but the fallback key appends the address without
     * the empty check, and the write is committed synchronously.
     */
    public static void putBoolean(Context context, String address, String FILE_NAME, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_MULTI_PROCESS);
        String[] groupArr = new String[0];
        if (QcomLeAudioManager.isLeAudioSupported(context)) {
            if(!TextUtils.isEmpty(address)) {
                String primary = sharedPreferences.getString(MiuiSharedPreferencesUtils.KEY_LE_AUDIO_STATE + address, "");

                if (!TextUtils.isEmpty(primary)) {
                    groupArr = primary.split("#");
                }
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (groupArr.length > 1 && !groupArr[0].equals(groupArr[1])) {
            editor.putBoolean(key + groupArr[0], value);
            editor.putBoolean(key + groupArr[1], value);
            Log.d(TAG, "LEA putBoolean "  + key + groupArr[0] + "|" + groupArr[1] + " data:" + value);
        }else {
            editor.putBoolean(key + address, value);
        }
        editor.commit();
    }

    /**
     * Writes only key plus address; unlike putString and putBoolean, it does not consult the LE
     * Audio group entry.
     */
    public static void putInt(Context context, String address, String FILE_NAME, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key + address, value);
        editor.commit();
    }


    /**
     * The getters below return "", false and 0 for missing keys, so a stored value equal to that
     * default cannot be told apart from an absent one.
     */
    public static String getString(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName,
                Context.MODE_MULTI_PROCESS);
        return sp.getString(key, "");
    }

    public static boolean getBoolean(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName,
                Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(key, false);
    }

    public static int getInt(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName,
                Context.MODE_MULTI_PROCESS);
        return sp.getInt(key, 0);
    }

    public static void removeString(Context context, String spName, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void clear(Context context, String spName) {
        Log.d(TAG,"clear");
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public static Map<String, ?> getAll(Context context, String spName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName,
                Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getAll();
    }

    /**
     * Copies, without deleting, every entry whose key contains oldAddress to a key with oldAddress
     * replaced by currentAddress; e.g. "nameAA" also becomes "nameBB" holding the same value.
     * Values are read with getString, so matching entries must be strings or getString throws
     * ClassCastException.
     */
    public static void copyDeviceInfo(Context context, String sourcespName, String oldAddress,
                                      String currentAddress) {
        SharedPreferences sp = context.getSharedPreferences(sourcespName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor spEdit = sp.edit();
        // Edits stay in the editor until commit, so new keys are not written to the preferences
        // while they are being iterated.
        Set<String> keySet = sp.getAll().keySet();
        for (String key : keySet) {
            if (key.contains(oldAddress)) {
                Log.d(TAG, "copyDeviceInfo:" + key + " " + sp.getString(key, ""));
                String newKey = key.replace(oldAddress, currentAddress);
                Log.d(TAG, "copyDeviceInfo:" + newKey + " " + sp.getString(key, ""));
                spEdit.putString(newKey, sp.getString(key, ""));
            }
        }
        spEdit.commit();
    }

    /**
     * Finds at most one cached device that is no longer bonded and deletes all its entries. Each
     * key longer than 17 characters is taken to end in a device address. The first such address,
     * in map order, that matches no bonded device is chosen, every key containing it is removed,
     * and the address is returned. Returns null when every cached address is bonded, so purging
     * several devices takes repeated calls.
     */
    public static String checkUnbondedAddress(Context context, String bluetoothSpName) {
        SharedPreferences sp = context.getSharedPreferences(bluetoothSpName,
                Context.MODE_MULTI_PROCESS);
        Map<String, ?> map = sp.getAll();
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter()
                .getBondedDevices();
        Log.d(TAG, "checkUnbondedAddress");
        String needRemove = null;
        boolean needHandler = false;
        for (String key : map.keySet()) {
            // keys end with a 17-character device address
            if (!TextUtils.isEmpty(key) && key.length() > 17) {
                needRemove = key.substring(key.length() - 17);
                Log.d(TAG, "try to check need remove " + needRemove);
                needHandler = true;
                for (BluetoothDevice bonded : bondedDevices) {
                    if (needRemove.equals(bonded.getAddress())) {
                        needHandler = false;
                        Log.d(TAG, "donot remove from local cached " + bonded.getAddress());
                        break;
                    }
                }
            } else {
                Log.d(TAG, "no need handler " + key);
            }

            // Stops at the first unbonded address so that needRemove still holds it.
            if (needHandler) {
                break;
            }
        }
        // If the loop ended without finding one, needRemove holds the last bonded address checked
        // and must be cleared, or that bonded device's entries would be deleted.
        if (!needHandler) {
            needRemove = null;
        }

        if (!TextUtils.isEmpty(needRemove)) {
            Log.d(TAG, "remove from local cached " + needRemove);
            SharedPreferences.Editor spEdit = sp.edit();
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                // The substring match also removes keys where the address appears somewhere other
                // than at the end.
                if (key.contains(needRemove)) {
                    spEdit.remove(key);
                }
            }
            spEdit.commit();
            return needRemove;
        }
        return null;
    }
}
