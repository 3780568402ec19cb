/*
 * Holds fixed tables of headset id strings, static helpers that test an id or a paired device
 * against them, and getMasterDevice, which picks the device that LE Audio handling should target.
 * getMasterDevice combines a phone check from system properties, a CSIP result stored per address
 * through SharedPrefsUtils, and the LC3 id tables. The isCached helpers do not take an id; they
 * read the id saved for the device's address. The lists are public arrays read on every call, so
 * editing an entry changes each check that uses it.
 */
package app.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelUuid;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;
import com.android.internal.util.ArrayUtils;

import storage.SharedPrefsUtils;

import java.util.Arrays;
import java.util.List;

public class AudioDeviceUtils {
    /**
     * Matched by isInListA with exact, case-sensitive string equality; a null id simply fails the
     * contains test.
     */
    public static final String[] idListA = {
            "01010607",
            "01010703",
            "01010704",
    };
    public static final String[] idListB = {
            "odin",
            "mona",
    };
    /**
     * Both entries here also appear in idListD.
     */
    public static final String[] idListC = {
            "01011105",
            "01011107",
    };
    public static final String[] idListD = {
            "0201010011",
            "0201010012",
            "0201010013",
            "0201010014",
            "01011104",
            "01011105",
            "01011106",
            "01011107",
            "01011306",

    };

    public static final String[] idListE = {
            "01011001",
            "01011007",
            "01011002",
            "01011003"
    };

    /**
     * Both entries also appear in idListE, so any id that isInListF accepts is accepted by
     * isInListE as well.
     */
    public static final String[] idListF = {
            "01011002",
            "01011003",
    };

    /**
     * Checked together with idListH by isInListGOrH, where an id found in either list counts as a
     * match.
     */
    public static final String[] idListG = {
            "01011606",
            "01011803",
            "01011607",
            "01011703",
            "01011704",
            "0201010005",
            "0201010006",
            "0201010007",
            "020101000B",
            "020101000C"
    };

    public static final String[] idListH = {
            "01011700",
            "01011701",
            "01011702",
            "0201010008",
            "0201010009",
            "020101000A",
    };

    public static final String[] idListI = {
            "01011807",
            "01011900",
            "0201010019",
            "020101001A",
    };

    public static final String[] idListJ = {
            "01011204",
            "01011205",
            "01011305",
            "01011206",
            "01011207",
    };

    /**
     * Read through isInListK, which has no empty check; an empty or null id just fails the
     * contains test.
     */
    public static final String[] idListK = {
            "0101210002",
            "0101210003",
    };

    /**
     * 支持LC3的耳机id
     */
    public static final String[] idListL = {
            "01011901",
            "01011902",
            "01011903",
            "01011904",
            "01011A00",
            "01011A01",
            "01011A02",
            "01011A03",
            "0201010015",
            "0201010016",
            "0201010017",
            "0201010018",
            "020101001B",
            "020101001C",
            "020101001D",
            "020101001E",
    };

    /**
     * 支持LC3的耳机id
     */
    public static final String[] idListM = {
            "01013004",
            "01013007",
            "01013100",
            "01013101",
            "01013102",
            "01013103",
            "020103004D",
            "0201040051",
            "0201040052",
            "0201040053",
            "0201040054",
            "0201040055",
    };

    private static final Uri deviceInfoUri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/deviceinfo");
    public static ParcelUuid leAudioServiceUuid = ParcelUuid.fromString("0000184f-0000-1000-8000-00805f9b34fb");

    /**
     * Returns the device that LE Audio handling should use for this headset, or null when the
     * phone does not qualify, the adapter is missing or off, or nothing matches. With no stored
     * CSIP result, only an LC3 id from idListL or idListM returns the given device. With a stored
     * result, the address before '#' is returned when isLeAudioDualDevice accepts it, and the
     * given device is returned otherwise. Exceptions inside the try are logged and become null.
     */
    public static BluetoothDevice getMasterDevice(Context ctx, BluetoothDevice address, String deviceId) {
        Log.d("Constants", "getMasterDeviceForLea address: " + address.getAddress() + ", deviceId: " + deviceId);

        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                Log.d("Constants", "getMasterDeviceForLea adapter is null.");
                return null;
            } else {
                String button_value = SystemProperties.get("ro.product.device", "");
                String androidVersion = SystemProperties.get("ro.vendor.build.version.release");
                Log.d("Constants","deviceName: " + button_value + ", version = " + androidVersion);

                //当前设备支持leaudio
                if (!TextUtils.isEmpty(button_value) && Constants.deviceModelWhitelist.contains(button_value)
                        || !TextUtils.isEmpty(androidVersion) && Integer.valueOf(androidVersion) >= 14) {
                    // Reached when the model is whitelisted or the release version is 14 or more;
                    // && binds tighter than ||, so either condition alone is enough.
                    String ret = SharedPrefsUtils.getCsipResult(ctx, address.getAddress());
                    Log.d("Constants", "getMasterDeviceForLea csipAddr: " + ret);

                    // An empty result means no CSIP pairing is stored for this address; a non-LC3
                    // id then falls through to the final null.
                    if (TextUtils.isEmpty(ret)) {
                        //支持lc3的耳机直接返回该设备
                        if (isInListL(deviceId) || isLc3Headset(deviceId)) {
                            Log.d("Constants", "getMasterDeviceForLea: Headsets support LC3.");
                            return address;
                        }
                    } else {
                        // The stored value must split on '#' into exactly two parts, the first
                        // being the master's address: "A#B" uses A. One part or three parts fall
                        // through to null.
                        String[] splitRet = ret.split("#");
                        if (splitRet != null && splitRet.length == 2) {
                            // The lookup is attempted only while the adapter is on; otherwise null
                            // is returned even though a result is stored.
                            if (adapter.getState() != BluetoothAdapter.STATE_ON) {
                                return null;
                            }

                            // getRemoteDevice throws on a malformed address, and the catch below
                            // turns that into null.
                            BluetoothDevice masterDevice = adapter.getRemoteDevice(splitRet[0]);
                            if (masterDevice != null && isLeAudioDualDevice(masterDevice)) {
                                //双耳主耳机返回masterDevice
                                return masterDevice;
                            }

                            //否则返回该设备
                            return address;
                        }
                    }
                }

                // Reached when the phone does not qualify, when no CSIP result exists and the id
                // is not an LC3 id, or when the stored result does not split into two parts.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static boolean isInListK(String deviceId) {
        return Arrays.asList(idListK).contains(deviceId);
    }

    /**
     * Reads the id cached for this device, under a key built from "saved" plus its address, and
     * reports whether that id is in idListM. An empty cached id returns false. Any exception, such
     * as one from a null device, also returns false.
     */
    public static boolean isCachedLc3Device(BluetoothDevice bluetoothDevice, Context context) {
        try {
            String deviceId = SharedPrefsUtils.getStringPref(context,
                    "DeviceIdCached",
                    "saved" + bluetoothDevice.getAddress());
            if (!TextUtils.isEmpty(deviceId) && AudioDeviceUtils.idListM != null) {
                List list = Arrays.asList(AudioDeviceUtils.idListM);
                if (list == null) {
                    return false;
                } else if (list.contains(deviceId)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Performs the same idListM membership test as isCachedLc3Device, but on an id that is passed
     * in; an empty or null id returns false before the list is built.
     */
    public static boolean isLc3Headset(String deviceId) {
        try {
            if (TextUtils.isEmpty(deviceId) || AudioDeviceUtils.idListM == null) {
                return false;
            }
            List list = Arrays.asList(AudioDeviceUtils.idListM);
            if (list == null) {
                return false;
            } else if (list.contains(deviceId)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * Returns false early for an empty or null id; the other lookups go straight to contains.
     */
    public static boolean isInListD(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        return Arrays.asList(idListD).contains(deviceId);
    }

    public static boolean isInListI(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        return Arrays.asList(idListI).contains(deviceId);
    }

    public static boolean isInListJ(String deviceId) {
        return Arrays.asList(idListJ).contains(deviceId);
    }

    public static boolean isInListE(String deviceId) {
        return Arrays.asList(idListE).contains(deviceId);
    }

    public static boolean isInListF(String deviceId) {
        return Arrays.asList(idListF).contains(deviceId);
    }

    public static boolean isInListGOrH(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        return Arrays.asList(idListG).contains(deviceId) || Arrays.asList(idListH).contains(deviceId);
    }

    public static boolean isInListA(String deviceId) {
        return Arrays.asList(idListA).contains(deviceId);
    }

    /**
     * Accepts a device only when its service UUIDs include serviceUuid184E together with at least
     * one of the audio source, A2DP or hands-free UUIDs from Constants.
     */
    public static boolean isLeAudioDualDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }

        ParcelUuid[] uuids = device.getUuids();
        Log.d("Constants","isLeaudioDualDevice uuids: " + uuids);

        if (ArrayUtils.contains(uuids,Constants.audioSourceUuid)
                || ArrayUtils.contains(uuids,Constants.a2dpUuid)
                || ArrayUtils.contains(uuids,Constants.handsFreeUuid)) {
            return ArrayUtils.contains(uuids,Constants.serviceUuid184E);
        }

        return false;
    }

    /**
     * Performs the same cached-id lookup as isCachedLc3Device, but tests the id against idListL.
     */
    public static boolean isCachedLeDevice(BluetoothDevice bluetoothDevice, Context context) {
        try {
            String deviceId = SharedPrefsUtils.getStringPref(context,
                    "DeviceIdCached",
                    "saved" + bluetoothDevice.getAddress());
            if (!TextUtils.isEmpty(deviceId) && AudioDeviceUtils.idListL != null) {
                List list = Arrays.asList(AudioDeviceUtils.idListL);
                if (list == null) {
                    return false;
                } else if (list.contains(deviceId)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Performs the same test as isLc3Headset against idListL; getMasterDevice uses both to decide
     * whether a headset with no CSIP result is its own target.
     */
    public static boolean isInListL(String deviceId) {
        try {
            if (TextUtils.isEmpty(deviceId) || AudioDeviceUtils.idListL == null) {
                return false;
            }
            List list = Arrays.asList(AudioDeviceUtils.idListL);
            if (list == null) {
                return false;
            } else if (list.contains(deviceId)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
