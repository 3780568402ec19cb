/*
 * Holds lookup tables that map a Bluetooth address to a DeviceIdInfo entry, plus an RSSI threshold
 * offset tuned per product. reset() rebuilds everything in order: it reloads the region tag and
 * the phone thresholds from a global setting, rebuilds the five built-in tables, and then
 * recomputes the offset. getDeviceIdInfo() looks an address up first in a caller-supplied custom
 * map, then in an extra map filled by putDeviceIdInfo(), and only then in the built-in table
 * chosen by the address's parsed hex prefix. Lookups read the built-in tables straight from their
 * fields, so those tables answer only after reset() has built them. One shared instance is created
 * on the first getInstance() call.
 */
package com.android.bluetooth.ble.app;

import android.app.Service;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import miui.util.FeatureParser;

public class DeviceIdSets {
    private static String TAG = "MiuiDeviceIdSets";
    /**
     * Keyed by the full address string; setCustomSets() replaces it as a whole, and it is
     * consulted before every other table.
     */
    private HashMap mCustomSets;
    /**
     * Created on the first putDeviceIdInfo() call and null until then, so getExtraSets() can
     * return null.
     */
    private ConcurrentHashMap mExtraSets;
    /**
     * True when the tag is loggable at level 2 (VERBOSE); it gates the debug lines in
     * getDeviceIdInfo().
     */
    protected boolean mLoggable;
    private String mProduct;
    /**
     * An offset, not an absolute level: it starts at 0 and computeRssiThreshold() moves it, for
     * example to -4 for one product tag.
     */
    private int mRssiThreshold;
    private String mRegion;
    /**
     * Keyed by prefix, and each value is an array of entries searched for a matching minor id; the
     * other built-in tables map a suffix straight to a single entry.
     */
    private SparseArray mGeneralSets;
    private SparseArray mBlackSharkSets;
    private SparseArray mOtherSets;
    private SparseArray mFastConnectSets;
    private SparseArray mRegionSets;
    /**
     * Maps a phone product device name to a threshold parsed from a global setting; a matching
     * entry replaces the computed offset.
     */
    private HashMap mPhoneRssiThresholds = new HashMap();

    private static DeviceIdSets sInstance = null;

    /**
     * Matched by substring against the device tag; a match removes the entry under key 3 from the
     * other-products table.
     */
    private static final String[] SPECIAL_PRODUCTS = new String[]{
            "[dandelion]","[ginkgo]","[lancelot]","[nitrogen]","[onc]"
    };

    /**
     * Private, so instances come only from getInstance(); the tables stay null until reset() runs.
     */
    private DeviceIdSets() {
        mLoggable = Log.isLoggable("MiuiFastConnect", 2);
    }

    /**
     * Builds the table lazily and caches it; reset() nulls the field first, so the call made there
     * rebuilds it. getDeviceIdInfo() scans each array in order, so the first entry whose minor id
     * matches wins.
     */
    private SparseArray getGeneralSets() {
        if (mGeneralSets != null) {
            return mGeneralSets;
        }

        mGeneralSets = new SparseArray();
        DeviceIdInfo[] sonyGenerals = new DeviceIdInfo[1];
        sonyGenerals[0] = new DeviceIdInfo(17, 0, -48);
        mGeneralSets.put(17, sonyGenerals);
        DeviceIdInfo[] bosiwesGenerals = new DeviceIdInfo[1];
        bosiwesGenerals[0] = new DeviceIdInfo(21, 0, -47);
        mGeneralSets.put(21, bosiwesGenerals);
        DeviceIdInfo[] dayuanGenerals = new DeviceIdInfo[3];
        dayuanGenerals[0] = new DeviceIdInfo(22, 1, -47,
                "[GLOBAL]", "[ALL]",
                true);
        dayuanGenerals[1] = new DeviceIdInfo(22, 0, -47,
                "[GLOBAL]", "[ALL]",
                true);
        dayuanGenerals[2] = new DeviceIdInfo(22, 3, -47,
                "[GLOBAL]", "[ALL]",
                true);
        mGeneralSets.put(22, dayuanGenerals);
        DeviceIdInfo[] generals = new DeviceIdInfo[4];
        generals[0] = new DeviceIdInfo(65793,
                1, -49, "[CN]",
                "[ALL]", true);
        generals[1] = new DeviceIdInfo(65793,
                0, -47, "[CN]",
                "[ALL]", true);
        generals[2] = new DeviceIdInfo(65793,
                3, -49, "[GLOBAL]",
                "[ALL]", true);
        generals[3] = new DeviceIdInfo(65793,
                2, -50, "[CN]",
                "[ALL]", true);
        mGeneralSets.put(65793, generals);

        DeviceIdInfo[] xiaoaiGenerals = new DeviceIdInfo[4];
        xiaoaiGenerals[0] = new DeviceIdInfo(65795, 0, -47,
                "[GLOBAL]", "[ALL]",
                true);
        xiaoaiGenerals[1] = new DeviceIdInfo(65795, 1, -47,
                "[GLOBAL]", "[ALL]",
                true);
        xiaoaiGenerals[2] = new DeviceIdInfo(65795, 2, -50,
                "[GLOBAL]", "[ALL]",
                true);
        xiaoaiGenerals[3] = new DeviceIdInfo(65795, 3, -50,
                "[GLOBAL]", "[ALL]",
                true);
        mGeneralSets.put(65795, xiaoaiGenerals);

        DeviceIdInfo[] lejuGenerals = new DeviceIdInfo[2];
        lejuGenerals[0] = new DeviceIdInfo(65794, 0, -48,
                "[CN]", "[ALL]",
                true);
        lejuGenerals[1] = new DeviceIdInfo(65794, 1, -48,
                "[GLOBAL]", "[ALL]",
                true);
        mGeneralSets.put(65794, lejuGenerals);
        return mGeneralSets;
    }

    /**
     * Keyed by 0 and 1, not by prefix; getDeviceIdInfo() picks an entry by the parsed suffix when
     * the prefix is 131329.
     */
    private SparseArray getRegionSets() {
        if (mRegionSets != null) {
            return mRegionSets;
        }

        mRegionSets = new SparseArray();
        DeviceIdInfo cnRegion = new DeviceIdInfo(131329, 0, -55,
                "[CN]", "[ALL]",
                true);
        mRegionSets.put(0, cnRegion);
        DeviceIdInfo intRegion = new DeviceIdInfo(131329, 1, -55,
                "[GLOBAL]",
                "[ALL]", false, true);
        mRegionSets.put(1, intRegion);
        return mRegionSets;
    }

    /**
     * Creates the instance without building any table; reset() must run before lookups can find
     * built-in entries.
     */
    public static DeviceIdSets getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceIdSets();
        }

        return sInstance;
    }

    /**
     * Keys 1, 2, 4 and 8 each map to one entry, and these are looked up when the prefix is 65824.
     */
    private SparseArray getFastConnectSets() {
        if (mFastConnectSets != null) {
            return mFastConnectSets;
        }

        mFastConnectSets = new SparseArray();
        DeviceIdInfo pair_devices = new DeviceIdInfo(65824, 1, -50,
                "[CN]", "[ALL]",
                true);
        mFastConnectSets.put(1, pair_devices);

        DeviceIdInfo left_earbuds = new DeviceIdInfo(65824, 4, -54,
                "[CN]", "[ALL]",
                true);
        mFastConnectSets.put(4, left_earbuds);

        DeviceIdInfo right_earbuds = new DeviceIdInfo(65824, 2, -50,
                "[CN]", "[ALL]",
                true);
        mFastConnectSets.put(2, right_earbuds);

        DeviceIdInfo default_BT = new DeviceIdInfo(65824, 8, -50,
                "[CN]", "[ALL]",
                false);
        mFastConnectSets.put(8, default_BT);
        return mFastConnectSets;
    }

    /**
     * Both entries depend on feature flags that default to false, so the table can end up empty,
     * and every prefix-33 lookup then returns null.
     */
    private SparseArray getBlackSharkSets() {
        if (mBlackSharkSets != null) {
            return mBlackSharkSets;
        }

        mBlackSharkSets = new SparseArray();
        if (FeatureParser.getBoolean("support_blackshark_fast_connect", false)) {
            DeviceIdInfo blackshark_BT = new DeviceIdInfo(33, 1, -50);
            mBlackSharkSets.put(1, blackshark_BT);
        }

        if (FeatureParser.getBoolean("support_blackshark_right_fast_connect", false)) {
            DeviceIdInfo bs_left_earbuds = new DeviceIdInfo(33, 4, -50);
            mBlackSharkSets.put(4, bs_left_earbuds);
        }

        return mBlackSharkSets;
    }

    /**
     * Five entries keyed 1 to 5 serve prefix 36; on a special product, key 3 is removed after
     * being added, which leaves four.
     */
    private SparseArray getOtherSets() {
        if (mOtherSets != null) {
            return mOtherSets;
        }

        mOtherSets = new SparseArray();
        DeviceIdInfo firstProduct = new DeviceIdInfo(36, 2, -60,
                "[ALL]");
        mOtherSets.put(2, firstProduct);
        DeviceIdInfo secondProduct = new DeviceIdInfo(36, 1, -60,
                "[ALL]");
        mOtherSets.put(1, secondProduct);
        DeviceIdInfo thirdProduct = new DeviceIdInfo(36, 4, -60,
                "[ALL]");
        mOtherSets.put(4, thirdProduct);
        DeviceIdInfo fouthProduct = new DeviceIdInfo(36, 5, -60,
                "[ALL]");
        mOtherSets.put(5, fouthProduct);
        DeviceIdInfo fifthProduct = new DeviceIdInfo(36, 3, -60,
                "[ALL]");
        mOtherSets.put(3, fifthProduct);
        if (isSpecialProduct(getProduct())) {
            mOtherSets.remove(3);
        }
        return mOtherSets;
    }

    /**
     * A substring test that includes the brackets: a tag of "[onc]" matches, but "[onclite]" does
     * not, because it never contains "[onc]".
     */
    private boolean isSpecialProduct(String product) {
        for (String special : SPECIAL_PRODUCTS) {
            if (product.contains(special)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized so the lazy creation of the map cannot race; a later put for the same address
     * replaces the earlier info.
     */
    public synchronized void putDeviceIdInfo(String mac, DeviceIdInfo info) {
        if (mExtraSets == null) {
            mExtraSets = new ConcurrentHashMap();
        }
        mExtraSets.put(mac, info);
    }

    /**
     * The first non-null hit returns, in the order custom map, extra map, then the built-in table
     * for the prefix. Null means no table knows the address, which includes any lookup made before
     * reset() has built the tables.
     */
    public DeviceIdInfo getDeviceIdInfo(String mac) {
        int sets;
        int id;
        synchronized (this) {
            // The prefix and suffix are used only by the built-in tables; the two maps match the
            // whole address string.
            sets = BluetoothUtil.parseHexPrefix(mac);
            id = BluetoothUtil.parseHexSuffix(mac);
            if (mCustomSets != null) {
                DeviceIdInfo deviceIdInfo = (DeviceIdInfo) mCustomSets.get(mac);
                if (deviceIdInfo != null) {
                    if (mLoggable) {
                        Log.d(TAG, "deviceIdInfo: " + deviceIdInfo);
                    }
                    return deviceIdInfo;
                }
            }
            if (mExtraSets != null) {
                DeviceIdInfo deviceIdInfo2 = (DeviceIdInfo) mExtraSets.get(mac);
                if (deviceIdInfo2 != null) {
                    if (mLoggable) {
                        Log.d(TAG, "deviceIdInfo2: " + deviceIdInfo2);
                    }
                    return deviceIdInfo2;
                }
            }
            // Prefixes 65824, 36, 33 and 131329 each have their own table, indexed by the suffix;
            // any other prefix falls to the general table.
            switch (sets) {
                case 65824: {
                    // Reads the field, not getFastConnectSets(), so the table is never built
                    // during a lookup.
                    SparseArray specialIds = mFastConnectSets;
                    if (specialIds != null) {
                        DeviceIdInfo deviceIdInfo3 = (DeviceIdInfo) specialIds.get(id);
                        if (deviceIdInfo3 != null) return deviceIdInfo3;
                    }
                    break;
                }
                case 36: {
                    SparseArray specialIds = mOtherSets;
                    if (specialIds != null) {
                        DeviceIdInfo deviceIdInfo3 = (DeviceIdInfo) specialIds.get(id);
                        if (deviceIdInfo3 != null) return deviceIdInfo3;
                    }
                    break;
                }
                case 33: {
                    SparseArray specialIds = mBlackSharkSets;
                    if (specialIds != null) {
                        DeviceIdInfo deviceIdInfo3 = (DeviceIdInfo) specialIds.get(id);
                        if (deviceIdInfo3 != null) return deviceIdInfo3;
                    }
                    break;
                }
                case 131329: {
                    SparseArray specialIds = mRegionSets;
                    if (specialIds != null) {
                        DeviceIdInfo deviceIdInfo3 = (DeviceIdInfo) specialIds.get(id);
                        if (deviceIdInfo3 != null) return deviceIdInfo3;
                    }
                    break;
                }
                default: {
                    SparseArray specialIds = mGeneralSets;
                    if (specialIds != null) {
                        // Here the table is keyed by the prefix itself, and the suffix is matched
                        // against each entry's minor id; a missing array or no match falls through
                        // to null.
                        DeviceIdInfo[] infos = (DeviceIdInfo[]) specialIds.get(sets);
                        if (infos != null) {
                            for (int i = 0; i < infos.length; i++) {
                                if (infos[i].getMinorId() == id) {
                                    return infos[i];
                                }
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Returns the map field itself, so callers see later puts.
     */
    public synchronized ConcurrentHashMap getExtraSets() {
        return mExtraSets;
    }

    /**
     * Always refreshes the region tag, unlike getRegion(), which keeps a cached value.
     */
    private void loadRegion() {
        mRegion = BluetoothUtil.getRegionTag();
    }

    /**
     * Cached after the first read, and reset() never clears it, so the tag is read once per
     * instance.
     */
    public String getProduct() {
        if (mProduct == null) {
            mProduct = BluetoothUtil.getDeviceTag();
        }
        return mProduct;
    }

    public String getRegion() {
        if (mRegion == null) {
            mRegion = BluetoothUtil.getRegionTag();
        }
        return mRegion;
    }

    /**
     * Returns the last computed offset: 0 before reset(), and also 0 on products that leave it
     * unchanged.
     */
    public int getRssiThreshold() {
        return mRssiThreshold;
    }

    // Per-product RSSI offset; a matching entry from the phone threshold setting overrides it.
    private int computeRssiThreshold() {
        // Adjusts only from zero, and reset() zeroes it first, so offsets never pile up across
        // resets. For example, "[renoir]" gives -4. A tag not listed gives -5 when the vendor
        // feature string is "mediatek" and -2 otherwise. "[elish]", "[cupid]" and "[xaga]" keep 0.
        if (mRssiThreshold == 0) {
            boolean isMeditek =
                    "mediatek".equals(FeatureParser.getString("vendor"));
            switch (BluetoothUtil.getDeviceTag()) {
                case "[davinci]":
                case "[davinciin]":
                    mRssiThreshold -= 2;
                    break;

                case "[renoir]":
                    mRssiThreshold -= 4;
                    break;

                case "[equuleus]":
                    mRssiThreshold -= 1;
                    break;

                case "[sirius]":
                    mRssiThreshold -= 1;
                    break;

                case "[pyxis]":
                    mRssiThreshold += 1;
                    break;

                case "[venus]":
                    mRssiThreshold -= 2;
                    break;

                case "[cezanne]":
                    mRssiThreshold -= 7;
                    break;

                case "[star]":
                    mRssiThreshold -= 1;
                    break;

                case "[courbet]":
                    mRssiThreshold -= 5;
                    break;

                case "[mars]":
                    mRssiThreshold -= 1;
                    break;

                case "[alioth]":
                    mRssiThreshold -= 5;
                    break;

                case "[haydn]":
                    mRssiThreshold -= 5;
                    break;

                case "[haydnin]":
                    mRssiThreshold -= 5;
                    break;

                case "[ares]":
                    mRssiThreshold -= 5;
                    break;

                case "[chopin]":
                    mRssiThreshold -= 5;
                    break;

                case "[selene]":
                    mRssiThreshold -= 5;
                    break;

                case "[evergreen]":
                    mRssiThreshold -= 3;
                    break;

                case "[evergo]":
                    mRssiThreshold -= 5;
                    break;

                case "[XIG02]":
                    mRssiThreshold -= 5;
                    break;

                case "[pissarro]":
                    mRssiThreshold += 1;
                    break;

                case "[elish]":
                    break;

                case "[matisse]":
                    mRssiThreshold -= 3;
                    break;

                case "[umi]":
                    mRssiThreshold += 5;
                    break;

                case "[cupid]":
                    break;

                case "[xaga]":
                    break;

                default:
                    if (isMeditek) {
                        mRssiThreshold -= 5;
                    } else {
                        mRssiThreshold -= 2;
                    }
                    break;
            }
            // A setting entry for this phone's product device replaces the offset outright; for
            // example, an entry of -3 turns a computed -4 into -3.
            String phoneDevice = BluetoothUtil.getProductDevice();
            Integer threshold = (Integer)mPhoneRssiThresholds.get(phoneDevice);
            if (threshold != null) {
                mRssiThreshold = 0;
                mRssiThreshold = threshold.intValue();
            }
        }
        Log.d(TAG, "tunningRssiThresdhold: " + mRssiThreshold);
        return mRssiThreshold;
    }

    /**
     * Parses a comma-separated list of device:value pairs; for example, "a:-3,b:2" stores a→-3 and
     * b→2. A pair that does not split into exactly two parts is logged and skipped. A non-numeric
     * value throws, is caught below, and stops parsing; the pairs before it are kept.
     */
    private void loadPhoneRssiThreshold() {
        try {
            Service service = MiuiFastConnectService.getInstance();
            if (service == null) {
                Log.e(TAG, "updatePhoneRssiThreshold service null");
                return;
            }
            String thresholds = Settings.Global.getString(service.getContentResolver(),
                    "miui_phone_rssi_threshold");
            Log.d(TAG, "updatePhoneRssiThreshold: " + thresholds);
            if (thresholds == null) {
                return;
            }
            // Cleared only after the setting was found, so a missing service or a null setting
            // keeps the older thresholds.
            mPhoneRssiThresholds.clear();
            String[] devices = thresholds.split(",");
            for (int i = 0; i < devices.length; i++) {
                String[] device = devices[i].split(":");
                if (device.length != 2) {
                    Log.e(TAG, "updatePhoneRssiThreshold Shouldn't be here!");
                } else {
                    mPhoneRssiThresholds.put(device[0], Integer.parseInt(device[1]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: thresholds load before computeRssiThreshold() reads them, and the offset is
     * zeroed first because computeRssiThreshold() adjusts only from zero. Nulling the tables makes
     * each getter rebuild its table instead of returning the cached one.
     */
    public synchronized void reset() {
        mRssiThreshold = 0;
        mGeneralSets = null;
        mBlackSharkSets = null;
        mOtherSets = null;
        mFastConnectSets = null;
        mRegionSets = null;
        loadRegion();
        loadPhoneRssiThreshold();
        getGeneralSets();
        getBlackSharkSets();
        getOtherSets();
        getFastConnectSets();
        getRegionSets();
        computeRssiThreshold();
    }

    /**
     * Stores the given map itself, replacing any earlier custom map; passing null turns the custom
     * step off in getDeviceIdInfo().
     */
    public synchronized void setCustomSets(HashMap customMacs) {
        mCustomSets = customMacs;
    }

    /**
     * Shows only the cached fields, so the region prints null before reset() or getRegion() has
     * run, and the product prints null before getProduct() has run.
     */
    @Override
    public String toString() {
        return "MiuiDeviceIdSets: region:" + mRegion + ", product:" + mProduct;
    }
}
