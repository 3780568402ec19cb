/*
 * Reads and writes Bluetooth device data held in named SharedPreferences files, whose keys are
 * mostly a prefix followed by a device address. Most methods open the file with
 * MODE_MULTI_PROCESS; only getSyncedString uses MODE_PRIVATE and the LOCK monitor. Two cleanup
 * routines prune entries of devices that are no longer bonded, and copyDeviceInfo duplicates one
 * device's entries under another address. The LE Audio helpers read a "leaudio" + address list of
 * '#'-separated members, so that one write reaches both members of a two-device group.
 */
package storage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.headset.LeAudioManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SharedPrefsUtils {
    /**
     * Taken only by getSyncedString; no other method here synchronises on it.
     */
    private static final Object LOCK = new Object();

    /**
     * Removes the entries of at most one unbonded device per call and returns its address, or null
     * when every checked key belongs to a bonded device. Which key is found first depends on the
     * map's iteration order.
     */
    public static String removeUnbondedCache(Context context, String prefName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        Map<String, ?> all = sharedPreferences.getAll();
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        String address = null;
        Log.d("MiuiSharedPreferencesUtils", "checkUnbondedAddress");
        Iterator<String> it = all.keySet().iterator();
        // Find the first cached key whose trailing address is no longer bonded.
        keys:
        while (true) {
            if (!it.hasNext()) {
                address = null;
                break;
            }
            String key = it.next();
            // Keys of 17 characters or fewer are skipped, so a bare-address key never qualifies
            // here. For longer keys, the last 17 characters, the length of a colon-separated MAC
            // address, are taken as the address.
            if (TextUtils.isEmpty(key) || key.length() <= 17) {
                Log.d("MiuiSharedPreferencesUtils", "no need handler " + key);
            } else {
                address = key.substring(key.length() - 17);
                Log.d("MiuiSharedPreferencesUtils", "try to check need remove " + address);
                Iterator<BluetoothDevice> devices = bondedDevices.iterator();
                while (true) {
                    if (!devices.hasNext()) {
                        break;
                    }
                    BluetoothDevice device = devices.next();
                    // Case-sensitive match; a bonded match moves the outer loop on to the next
                    // key.
                    if (address.equals(device.getAddress())) {
                        Log.d("MiuiSharedPreferencesUtils", "donot remove from local cached " + device.getAddress());
                        continue keys;
                    }
                }
                // No bonded device matched, so the search stops and keeps this address.
                break;
            }
        }
        // The address is null here when the key iterator ran out.
        if (!TextUtils.isEmpty(address)) {
            Log.d("MiuiSharedPreferencesUtils", "remove from local cached " + address);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            for (String key : all.keySet()) {
                // Substring match removes every key that contains the address anywhere, not only
                // as a suffix; all removals go out in one commit.
                if (key.contains(address)) {
                    edit.remove(key);
                }
            }
            edit.commit();
            return address;
        }
        return null;
    }

    /**
     * Empties the whole file in one synchronous commit; failures are printed and swallowed.
     */
    public static void clearPreferences(Context context, String prefName) {
        try {
            Log.d("MiuiSharedPreferencesUtils", "clear");
            SharedPreferences.Editor edit = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS).edit();
            edit.clear();
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each key containing source, except CSIP_PREFIX keys, to a key with every occurrence
     * of source replaced by target; the originals remain. Both a String copy and a Boolean copy
     * are tried. Reading a value as the wrong type throws ClassCastException, which is caught, so
     * only the matching type is written and values of other types are not copied. All writes share
     * one editor and one commit.
     */
    public static void copyDeviceInfo(Context context, String prefName, String source, String target) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (String key : sharedPreferences.getAll().keySet()) {
            if (key.contains(source) && !key.contains("CSIP_PREFIX")) {
                try {
                    Log.d("MiuiSharedPreferencesUtils", "copyDeviceInfo String:" + key + " " + sharedPreferences.getString(key, ""));
                    String newKey = key.replace(source, target);
                    Log.d("MiuiSharedPreferencesUtils", "copyDeviceInfo String:" + newKey + " " + sharedPreferences.getString(key, ""));
                    edit.putString(newKey, sharedPreferences.getString(key, ""));
                } catch (Exception e) {
                    Log.e("MiuiSharedPreferencesUtils", "error " + e);
                }
                try {
                    Log.d("MiuiSharedPreferencesUtils", "copyDeviceInfo Boolean:" + key + " " + sharedPreferences.getBoolean(key, false));
                    String newKey = key.replace(source, target);
                    Log.d("MiuiSharedPreferencesUtils", "copyDeviceInfo Boolean:" + newKey + " " + sharedPreferences.getBoolean(key, false));
                    edit.putBoolean(newKey, sharedPreferences.getBoolean(key, false));
                } catch (Exception e) {
                    Log.e("MiuiSharedPreferencesUtils", "error " + e);
                }
            }
        }
        edit.commit();
    }

    /**
     * Deletes every key of 17 or more characters that does not equal, ignoring case, a bonded
     * device's address, so longer keys that are not bare addresses are deleted too. Each removal
     * commits on its own. A null context or empty file name does nothing, and exceptions are
     * printed and swallowed.
     */
    public static void removeUnbondedDevices(Context context, String prefName) {
        String address;
        try {
            if (context != null && !TextUtils.isEmpty(prefName)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
                Map<String, ?> all = sharedPreferences.getAll();
                Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                address = null;
                for (String key : all.keySet()) {
                    if (TextUtils.isEmpty(key) || key.length() < 17) {
                        Log.d("MiuiSharedPreferencesUtils", "delete sp: " + prefName + ". unbonded address no need handle " + key);
                    } else {
                        Iterator<BluetoothDevice> it = bondedDevices.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                address = it.next().getAddress();
                                // A match keeps the key and moves on to the next one.
                                if (key.equalsIgnoreCase(address)) {
                                    break;
                                }
                            } else {
                                // The logged address is the last bonded address examined, or null,
                                // not the key being removed.
                                Log.d("MiuiSharedPreferencesUtils", "delete sp: " + prefName + ". address: " + address);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.remove(key);
                                edit.commit();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map getAllPreferences(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS).getAll();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBooleanPref(Context context, String prefName, String key) {
        return context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS).getBoolean(key, false);
    }

    /**
     * Reads the DeviceIdCached file under CSIP_PREFIX + id; a missing key gives an empty string.
     */
    public static String getCsipResult(Context context, String id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DeviceIdCached", Context.MODE_MULTI_PROCESS);
        String csipResult = sharedPreferences.getString("CSIP_PREFIX" + id, "");
        Log.d("MiuiSharedPreferencesUtils", "CSIP_PREFIX" + id + " csip res = " + csipResult);
        return csipResult;
    }

    /**
     * Returns the first two group members joined by ';' when the list has at least two entries and
     * the first two differ; otherwise it returns an empty string, and later entries are ignored.
     * With BAP unicast disabled, the list is never read and the result is empty. Stored "A#B#C"
     * gives "A;B", and "A#A" gives "".
     */
    public static String getLeAudioPairedAddresses(BluetoothDevice bluetoothDevice, Context context, String prefName) {
        if (bluetoothDevice != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
            String[] addresses = new String[0];
            if (LeAudioManager.isBapUnicastEnabled(context)) {
                String memberList = sharedPreferences.getString("leaudio" + bluetoothDevice.getAddress(), "");
                if (TextUtils.isEmpty(memberList)) {
                    return "";
                }
                addresses = memberList.split("#");
            }
            if (addresses.length <= 1 || addresses[0].equals(addresses[1])) {
                return "";
            }
            return addresses[0] + ";" + addresses[1];
        }
        Log.e("MiuiSharedPreferencesUtils", "get pair device is null");
        return "";
    }

    /**
     * A missing key reads as an empty string.
     */
    public static String getStringPref(Context context, String prefName, String key) {
        return context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS).getString(key, "");
    }

    /**
     * Looks up prefix + address and logs the value; a missing key gives an empty string.
     */
    public static String getDeviceString(Context context, String address, String prefName, String prefix) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        String value = sharedPreferences.getString(prefix + address, "");
        Log.d("MiuiSharedPreferencesUtils", prefix + address + " res = " + value);
        return value;
    }

    /**
     * Serialises reads on LOCK within this process and opens the file with MODE_PRIVATE, not
     * MODE_MULTI_PROCESS.
     */
    public static String getSyncedString(Context context, String prefName, String key) {
        String value;
        synchronized (LOCK) {
            value = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, "");
        }
        return value;
    }

    /**
     * Writes prefix + member for both members when the group's first two entries are distinct;
     * otherwise it writes prefix + address alone. The group list is read only with BAP unicast
     * enabled and a non-empty address. The commit is synchronous.
     */
    public static void putLeAudioBoolean(Context context, String address, String prefName, String prefix, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        String[] addresses = new String[0];
        if (LeAudioManager.isBapUnicastEnabled(context) && !TextUtils.isEmpty(address)) {
            String memberList = sharedPreferences.getString("leaudio" + address, "");
            if (!TextUtils.isEmpty(memberList)) {
                addresses = memberList.split("#");
            }
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (addresses.length <= 1 || addresses[0].equals(addresses[1])) {
            edit.putBoolean(prefix + address, value);
        } else {
            edit.putBoolean(prefix + addresses[0], value);
            edit.putBoolean(prefix + addresses[1], value);
            Log.d("MiuiSharedPreferencesUtils", "LEA putBoolean " + prefix + addresses[0] + "|" + addresses[1] + " data:" + value);
        }
        edit.commit();
    }

    /**
     * Follows the same group rule as putLeAudioBoolean, but a null or empty address gives the bare
     * prefix as key. apply updates memory at once and writes to disk asynchronously.
     */
    public static void putLeAudioString(Context context, String address, String prefName, String prefix, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        String[] addresses = new String[0];
        if (LeAudioManager.isBapUnicastEnabled(context) && !TextUtils.isEmpty(address)) {
            String memberList = sharedPreferences.getString("leaudio" + address, "");
            if (!TextUtils.isEmpty(memberList)) {
                addresses = memberList.split("#");
            }
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (addresses.length <= 1 || addresses[0].equals(addresses[1])) {
            edit.putString(prefix + (TextUtils.isEmpty(address) ? "" : address), value);
            Log.d("MiuiSharedPreferencesUtils", "putString " + prefix + address + " data:" + value);
        } else {
            edit.putString(prefix + addresses[0], value);
            edit.putString(prefix + addresses[1], value);
            Log.d("MiuiSharedPreferencesUtils", "LEA putString " + prefix + addresses[0] + "|" + addresses[1] + " data:" + value);
        }
        edit.apply();
    }

    /**
     * A null or empty address leaves the prefix alone as the key; the commit writes synchronously.
     */
    public static void putDeviceString(Context context, String address, String prefName, String prefix, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS).edit();
        edit.putString(prefix + (TextUtils.isEmpty(address) ? "" : address), value);
        edit.commit();
    }

    public static void removePref(Context context, String prefName, String key) {
        SharedPreferences.Editor edit = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS).edit();
        edit.remove(key);
        edit.commit();
    }
}
