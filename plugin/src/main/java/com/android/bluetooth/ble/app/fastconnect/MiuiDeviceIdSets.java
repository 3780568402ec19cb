/*
 * Keeps the tables that map a fast-connect device id to a MiuiDeviceIdInfo, and works out a
 * per-platform RSSI tuning value. initData clears and rebuilds the built-in tables, which are
 * keyed by major and minor id. It also refreshes the region and loads the phone threshold map from
 * a global setting, then derives the tuning value from both. getDeviceIdInfo searches
 * caller-supplied common data first, then entries added through appendDeviceId, then the built-in
 * table that the major id selects. One lazily created instance is shared through getInstance.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import miui.util.FeatureParser;

public class MiuiDeviceIdSets {
    private static MiuiDeviceIdSets mMiuiDeviceIdSets;
    private static final String TAG = "MiuiDeviceIdSets_Plugin";
    /**
     * Read once per instance; it only gates the verbose logs in getDeviceIdInfo.
     */
    protected boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    /**
     * isInBlackList matches these as substrings of the bracketed product string; a match removes
     * minor 3 from the major-36 table.
     */
    private static final String[] BLACK_PRODUCTS = {"[dandelion]", "[ginkgo]", "[lancelot]", "[nitrogen]", "[onc]"};
    /**
     * Keyed by the full device id string and set from outside; a null map skips the first lookup
     * stage.
     */
    private HashMap<String, MiuiDeviceIdInfo> mCommonData;
    /**
     * Keyed by major id; each array is scanned linearly for a matching minor id.
     */
    private SparseArray<MiuiDeviceIdInfo[]> mDualMacDeviceData;
    /**
     * Filled only by appendDeviceId and null until its first call.
     */
    private ConcurrentHashMap<String, MiuiDeviceIdInfo> mPluginData;
    /**
     * Each of these tables is keyed by minor id alone, because getDeviceIdInfo picks the table
     * from a fixed major id.
     */
    private SparseArray<MiuiDeviceIdInfo> mMiuiSingleMacDeviceBleData, mMiuiSingleMacDeviceBleDataNew1, mMiotSingleMacDeviceBrEdrData, mFastConnectV2DeviceData;
    /**
     * Lazy caches; initData refreshes mRegion, but nothing in this class resets mProduct once it
     * is set.
     */
    private String mRegion, mProduct;
    private int mRssiThresdholdTuning; //fine tune the rssi config by platform
    /**
     * Parsed from the "miui_phone_rssi_threshold" global setting; an entry for the current product
     * replaces the computed tuning value.
     */
    private final HashMap<String, Integer> mMapPhoneRssiThreshold = new HashMap<String, Integer>();

    private MiuiDeviceIdSets() {
    }

    /**
     * Creates the instance on first call; the tables stay empty until initData runs.
     */
    public static MiuiDeviceIdSets getInstance() {
        if (mMiuiDeviceIdSets == null) {
            mMiuiDeviceIdSets = new MiuiDeviceIdSets();
        }
        return mMiuiDeviceIdSets;
    }

    /**
     * Returns the first match in a fixed order: common data, plugin data, then one built-in table.
     * Null means no stage matched.
     */
    public synchronized MiuiDeviceIdInfo getDeviceIdInfo(String deviceId) {
        MiuiDeviceIdInfo deviceIdInfo = null;
        MiuiDeviceIdInfo deviceIdInfo2 = null;
        int majorId = Util.getMajorIdFromDeviceId(deviceId);
        int minorId = Util.getMinorIdFromDeviceId(deviceId);
        if (mCommonData != null) {
            deviceIdInfo = mCommonData.get(deviceId);
            if (deviceIdInfo != null) {
                if (VDBG) {
                    Log.d(TAG, "deviceIdInfo: " + deviceIdInfo);
                }
                return deviceIdInfo;
            }
        }

        if (mPluginData != null) {
            deviceIdInfo2 = mPluginData.get(deviceId);
            if (deviceIdInfo2 != null) {
                if (VDBG) {
                    Log.d(TAG, "deviceIdInfo2: " + deviceIdInfo2);
                }
                return deviceIdInfo2;
            }
        }

        // The majors 33, 36, 65824 and 131329 each have their own table indexed by minor id. Any
        // other major falls through to the dual-MAC table.
        switch (majorId) {
            case 33:
                if (mMiuiSingleMacDeviceBleData != null) {
                    deviceIdInfo = mMiuiSingleMacDeviceBleData.get(minorId);
                    if (deviceIdInfo != null) return deviceIdInfo;
                }
                break;
            case 36:
                if (mMiuiSingleMacDeviceBleDataNew1 != null) {
                    deviceIdInfo = mMiuiSingleMacDeviceBleDataNew1.get(minorId);
                    if (deviceIdInfo != null) return deviceIdInfo;
                }
                break;
            case 65824:
                if (mMiotSingleMacDeviceBrEdrData != null) {
                    deviceIdInfo = mMiotSingleMacDeviceBrEdrData.get(minorId);
                    if (deviceIdInfo != null) return deviceIdInfo;
                }
                break;
            case 131329:
                if (mFastConnectV2DeviceData != null) {
                    deviceIdInfo = mFastConnectV2DeviceData.get(minorId);
                    if (deviceIdInfo != null) return deviceIdInfo;
                }
                break;
            // For example, major 22 with minor 3 finds the 22 array and scans it until it reaches
            // the entry built with minor 3.
            default:
                if (mDualMacDeviceData != null) {
                    MiuiDeviceIdInfo[] tempArray = mDualMacDeviceData.get(majorId);
                    if (tempArray != null) {
                        for (int i = 0; i < tempArray.length; i++) {
                            // Returns the first entry whose minor id matches, so for a duplicated
                            // minor the earlier array slot wins.
                            if (tempArray[i].getMinorId() == minorId) return tempArray[i];
                        }
                    }
                }
                break;
        }
        // Also reached when a single-MAC table exists but lacks the minor id, because those cases
        // only break.
        return null;
    }

    /**
     * Computed on first use; after that the cached bracketed string is returned until resetRegion
     * replaces it.
     */
    public String getRegion() {
        if (mRegion == null) {
            this.mRegion = Util.getRegionBrackets();
        }
        return this.mRegion;
    }

    public String getProduct() {
        if (mProduct == null) {
            this.mProduct = Util.getProductBrackets();
        }
        return this.mProduct;
    }

    public int getTuningRssi() {
        return mRssiThresdholdTuning;
    }

    /**
     * Called from initData, so each reinitialisation picks up the current region even after
     * getRegion has cached a value.
     */
    private void resetRegion() {
        this.mRegion = Util.getRegionBrackets();
    }

    @Override
    public String toString() {
        return "MiuiDeviceIdSets: region:" + this.mRegion + ", product:" + this.mProduct;
    }

    /**
     * Needs the service instance for its content resolver; without one the existing map is left
     * untouched.
     */
    private void updatePhoneRssiThreshold() {
        try{
            MiuiFastConnectService instance = MiuiFastConnectService.getInstance();
            if (instance == null) {
                Log.e(TAG, "updatePhoneRssiThreshold service null");
                return;
            }
            String phoneRssi = Settings.Global.getString(instance.getContentResolver(), "miui_phone_rssi_threshold");
            Log.d(TAG, "updatePhoneRssiThreshold: " + phoneRssi);
            // If the setting is absent, the map is not cleared, so entries from an earlier parse
            // stay in effect.
            if (phoneRssi == null) return;
            mMapPhoneRssiThreshold.clear();
            // The expected format is "key:value" pairs separated by commas; "abc:-3,def:2" yields
            // abc=-3 and def=2.
            String[] entries = phoneRssi.split(",");
            for(int i = 0; i < entries.length; i++){
                String[] pair = entries[i].split(":");
                if(pair.length == 2) {
                    // A value that is not an integer throws out to the catch below, leaving only
                    // the entries parsed before it.
                    mMapPhoneRssiThreshold.put(pair[0],Integer.parseInt(pair[1]));
                } else  {
                    Log.e(TAG, "updatePhoneRssiThreshold Shouldn't be here!");
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Private and called only from initData, right after the field has been zeroed, so the guard
     * always lets the computation run there.
     */
    private int tunningRssiThresdhold() {
        if (mRssiThresdholdTuning == 0) {
            boolean isMediatek = "mediatek".equals(FeatureParser.getString("vendor"));
            String product = Util.getProductBrackets();
            // The matched product string gets a fixed decrement; for example "[renoir]" gives 0 -
            // 4 = -4.
            switch(product){
                case "[renoir]":
                    mRssiThresdholdTuning -= 4;
                    break;
                case "[mars]":
                    mRssiThresdholdTuning -= 1;
                    break;
                case "[sirius]":
                case "[equuleus]":
                    mRssiThresdholdTuning -= 1;
                    break;
                case "[alioth]":
                    mRssiThresdholdTuning -= 5;
                    break;
                case "[ares]":
                    mRssiThresdholdTuning -= 5;
                    break;
                case "[chopin]":
                    mRssiThresdholdTuning -= 5;
                    break;
                case "[star]":
                    mRssiThresdholdTuning -= 1;
                    break;
                case "[venus]":
                    mRssiThresdholdTuning -= 2;
                    break;
                case "[selene]":
                    mRssiThresdholdTuning -= 5;
                    break;
                case "[courbet]":
                    mRssiThresdholdTuning -= 5;
                    break;
                case "[evergreen]":
                    mRssiThresdholdTuning -= 3;
                    break;
                case "[cezanne]":
                    mRssiThresdholdTuning -= 7;
                    break;
                case "[evergo]":
                    mRssiThresdholdTuning -= 5;
                    break;
                case "[XIG02]":
                    mRssiThresdholdTuning -= 5;
                    break;
                case "[pissarro]":
                    mRssiThresdholdTuning -= 5;
                    break;
                case "[elish]":
                    mRssiThresdholdTuning -= 0;
                    break;
                case "[haydn]":
                    mRssiThresdholdTuning -= 5;
                    break;
                case "[haydnin]":
                    mRssiThresdholdTuning -= 5;
                    break;
                case "[davinci]":
                case "[davinciin]":
                    mRssiThresdholdTuning -= 2;
                    break;
                case "[pyxis]":
                    mRssiThresdholdTuning += 1;
                    break;
                // For other products, it looks up a class named from "ro.product.device" with
                // every character except letters, digits and parentheses removed. It then calls
                // that class's static no-argument getRssi and subtracts the returned Integer.
                default:
                    try {
                        Class<?> aClass = Class.forName("com.xiaomi.device_feature." + SystemProperties.get("ro.product.device").replaceAll("[^(0-9a-zA-Z)]", ""));
                        Method method = aClass.getMethod("getRssi",new Class[0]);
                        Object invoke = method.invoke(null,new Object[0]);
                        mRssiThresdholdTuning -= ((Integer)invoke).intValue();
                        break;
                    } catch (Exception e) {
                        Log.e(TAG, "getRssi error");
                        if (isMediatek) mRssiThresdholdTuning -= 5;
                        else mRssiThresdholdTuning -= 2;
                        break;
                    }
            }
            /* for Phone  thresIdhold */
            product = Util.getProduct();
            Integer integer = mMapPhoneRssiThreshold.get(product);
            // A phone-specific entry replaces the whole computed value rather than adding to it;
            // an entry of -3 yields -3 whatever the switch produced.
            if(integer != null)     {
                mRssiThresdholdTuning = 0;
                mRssiThresdholdTuning += integer.intValue();
            }
        }
        Log.d(TAG, "tunningRssiThresdhold: " + mRssiThresdholdTuning);
        return mRssiThresdholdTuning;
    }

    /**
     * Sets every built-in table to null so the lazy getters below rebuild them. mCommonData and
     * mPluginData are kept.
     */
    public synchronized void initData() {
        mRssiThresdholdTuning = 0;
        mDualMacDeviceData = null;
        mMiuiSingleMacDeviceBleData = null;
        mMiuiSingleMacDeviceBleDataNew1 = null;
        mMiotSingleMacDeviceBrEdrData = null;
        mFastConnectV2DeviceData = null;
        resetRegion();
        // Must come before tunningRssiThresdhold, which reads the map for its product override.
        updatePhoneRssiThreshold();
        getDualMacDeviceData();
        getMiuiSingleMacDeviceBleData();
        getMiuiSingleMacDeviceBleDataNew1();
        getMiotSingleMacDeviceBrEdrData();
        getFastConnectV2DeviceData();
        tunningRssiThresdhold();
    }

    /**
     * Stores the caller's map reference directly, so later changes by the caller show up in
     * lookups.
     */
    public synchronized void setCommonData(HashMap<String, MiuiDeviceIdInfo> data) {
        this.mCommonData = data;
    }

    /**
     * Each array is stored under the same major id that its entries were built with, which is what
     * the default lookup branch relies on.
     */
    private SparseArray<MiuiDeviceIdInfo[]> getDualMacDeviceData() {
        MiuiDeviceIdInfo[] array5;
        MiuiDeviceIdInfo[] array4;
        MiuiDeviceIdInfo[] array3;
        MiuiDeviceIdInfo[] array21;
        MiuiDeviceIdInfo[] array19;
        MiuiDeviceIdInfo[] array17;
        // The early return only skips work when the table already exists; initData nulls it first
        // to force a rebuild.
        if (this.mDualMacDeviceData != null) {
            return this.mDualMacDeviceData;
        }
        mDualMacDeviceData = new SparseArray<>();
        array17 = new MiuiDeviceIdInfo[1];
        MiuiDeviceIdInfo item = new MiuiDeviceIdInfo(17, 0, -48);
        array17[0] = item;
        mDualMacDeviceData.put(17, array17);
        array19 = new MiuiDeviceIdInfo[1];
        MiuiDeviceIdInfo keplerm0 = new MiuiDeviceIdInfo(21, 0, -47);
        array19[0] = keplerm0;
        mDualMacDeviceData.put(21, array19);
        array21 = new MiuiDeviceIdInfo[3];
        array21[0] = new MiuiDeviceIdInfo(22, 1, -47, "[GLOBAL]", "[ALL]", true);
        array21[1] = new MiuiDeviceIdInfo(22, 0, -47, "[GLOBAL]", "[ALL]", true);
        array21[2] = new MiuiDeviceIdInfo(22, 3, -47, "[GLOBAL]", "[ALL]", true);
        this.mDualMacDeviceData.put(22, array21);
        array3 = new MiuiDeviceIdInfo[4];
        array3[0] = new MiuiDeviceIdInfo(65793, 1, -49, "[CN]", "[ALL]", true);
        array3[1] = new MiuiDeviceIdInfo(65793, 0, -47, "[CN]", "[ALL]", true);
        array3[2] = new MiuiDeviceIdInfo(65793, 3, -49, "[GLOBAL]", "[ALL]", true);
        array3[3] = new MiuiDeviceIdInfo(65793, 2, -50, "[CN]", "[ALL]", true);
        this.mDualMacDeviceData.put(65793, array3);
        array4 = new MiuiDeviceIdInfo[4];
        array4[0] = new MiuiDeviceIdInfo(65795, 0, -47, "[GLOBAL]", "[ALL]", true);
        array4[1] = new MiuiDeviceIdInfo(65795, 1, -47, "[GLOBAL]", "[ALL]", true);
        array4[2] = new MiuiDeviceIdInfo(65795, 2, -50, "[GLOBAL]", "[ALL]", true);
        array4[3] = new MiuiDeviceIdInfo(65795, 3, -50, "[GLOBAL]", "[ALL]", true);
        this.mDualMacDeviceData.put(65795, array4);
        array5 = new MiuiDeviceIdInfo[2];
        array5[0] = new MiuiDeviceIdInfo(65794, 0, -48, "[CN]", "[ALL]", true);
        array5[1] = new MiuiDeviceIdInfo(65794, 1, -48, "[GLOBAL]", "[ALL]", true);
        this.mDualMacDeviceData.put(65794, array5);
        return this.mDualMacDeviceData;
    }

    private SparseArray<MiuiDeviceIdInfo> getMiuiSingleMacDeviceBleData() {
        MiuiDeviceIdInfo item;
        if (this.mMiuiSingleMacDeviceBleData != null) return this.mMiuiSingleMacDeviceBleData;
        mMiuiSingleMacDeviceBleData = new SparseArray<>();
        // Both entries depend on device feature flags that default to false, so the table can be
        // empty and major-33 lookups then return null.
        if (FeatureParser.getBoolean("support_blackshark_fast_connect", false)) {
            item = new MiuiDeviceIdInfo(33, 1, - 50);
            this.mMiuiSingleMacDeviceBleData.put(1, item);
        }
        if (FeatureParser.getBoolean("support_blackshark_right_fast_connect", false)) {
            item = new MiuiDeviceIdInfo(33, 4, - 50);
            this.mMiuiSingleMacDeviceBleData.put(4, item);
        }
        return this.mMiuiSingleMacDeviceBleData;
    }

    /**
     * Builds minors 1 to 5 for major 36, then drops minor 3 on products that match the blacklist.
     */
    private SparseArray<MiuiDeviceIdInfo> getMiuiSingleMacDeviceBleDataNew1() {
        if (this.mMiuiSingleMacDeviceBleDataNew1 != null) return this.mMiuiSingleMacDeviceBleDataNew1;
        mMiuiSingleMacDeviceBleDataNew1 = new SparseArray<>();
        MiuiDeviceIdInfo item = new MiuiDeviceIdInfo(36, 2, -60, "[ALL]");
        this.mMiuiSingleMacDeviceBleDataNew1.put(2, item);
        MiuiDeviceIdInfo item2 = new MiuiDeviceIdInfo(36, 1, -60, "[ALL]");
        this.mMiuiSingleMacDeviceBleDataNew1.put(1, item2);
        MiuiDeviceIdInfo item3 = new MiuiDeviceIdInfo(36, 4, -60, "[ALL]");
        this.mMiuiSingleMacDeviceBleDataNew1.put(4, item3);
        MiuiDeviceIdInfo item4 = new MiuiDeviceIdInfo(36, 5, -60, "[ALL]");
        this.mMiuiSingleMacDeviceBleDataNew1.put(5, item4);
        MiuiDeviceIdInfo item5 = new MiuiDeviceIdInfo(36, 3, -60, "[ALL]");
        this.mMiuiSingleMacDeviceBleDataNew1.put(3, item5);
        // getProduct caches the product string here, and later getProduct calls reuse that cached
        // value.
        if (isInBlackList(getProduct())) {
            this.mMiuiSingleMacDeviceBleDataNew1.remove(3);
        }
        return this.mMiuiSingleMacDeviceBleDataNew1;
    }

    /**
     * Minors 1, 2, 4 and 8 are present; any other minor under major 65824 returns null.
     */
    private SparseArray<MiuiDeviceIdInfo> getMiotSingleMacDeviceBrEdrData() {
        if (this.mMiotSingleMacDeviceBrEdrData != null) return this.mMiotSingleMacDeviceBrEdrData;
        mMiotSingleMacDeviceBrEdrData = new SparseArray<>();
        MiuiDeviceIdInfo item = new MiuiDeviceIdInfo(65824, 1, -50, "[CN]", "[ALL]", true);
        this.mMiotSingleMacDeviceBrEdrData.put(1, item);
        MiuiDeviceIdInfo wearer4 = new MiuiDeviceIdInfo(65824, 4, -54, "[CN]", "[ALL]", true);
        this.mMiotSingleMacDeviceBrEdrData.put(4, wearer4);
        MiuiDeviceIdInfo wearer2 = new MiuiDeviceIdInfo(65824, 2, -50, "[CN]", "[ALL]", true);
        this.mMiotSingleMacDeviceBrEdrData.put(2, wearer2);
        MiuiDeviceIdInfo wearer3 = new MiuiDeviceIdInfo(65824, 8, -50, "[CN]", "[ALL]", false);
        this.mMiotSingleMacDeviceBrEdrData.put(8, wearer3);
        return this.mMiotSingleMacDeviceBrEdrData;
    }

    /**
     * Only minors 0 and 1 exist for major 131329; the minor 1 entry uses the seven-argument
     * constructor.
     */
    private SparseArray<MiuiDeviceIdInfo> getFastConnectV2DeviceData() {
        if (this.mFastConnectV2DeviceData != null) return this.mFastConnectV2DeviceData;
        mFastConnectV2DeviceData = new SparseArray<>();
        MiuiDeviceIdInfo wearer0 = new MiuiDeviceIdInfo(131329, 0, -55, "[CN]", "[ALL]", true);
        this.mFastConnectV2DeviceData.put(0, wearer0);
        MiuiDeviceIdInfo wearer1 = new MiuiDeviceIdInfo(131329, 1, -55, "[GLOBAL]", "[ALL]", false, true);
        this.mFastConnectV2DeviceData.put(1, wearer1);
        return this.mFastConnectV2DeviceData;
    }

    /**
     * Returns true if any listed string occurs anywhere inside the product string, not only when
     * the whole string is equal.
     */
    private boolean isInBlackList(String product) {
        for (String blackProduct: BLACK_PRODUCTS) {
            boolean contains = product.contains(blackProduct);
            if (contains) return true;
        }
        return false;
    }

    /**
     * The map is created lazily on the first append. A later append with the same key replaces the
     * earlier entry, and getDeviceIdInfo looks these keys up with its device id string.
     */
    public synchronized void appendDeviceId(String macAddr, MiuiDeviceIdInfo info) {
        if (mPluginData == null) mPluginData = new ConcurrentHashMap<String, MiuiDeviceIdInfo>();
        mPluginData.put(macAddr, info);
    }

    /**
     * Returns the live map rather than a copy, or null if nothing has been appended.
     */
    public synchronized ConcurrentHashMap<String, MiuiDeviceIdInfo> getPluginDeviceIdSet() {
        return mPluginData;
    }
}
