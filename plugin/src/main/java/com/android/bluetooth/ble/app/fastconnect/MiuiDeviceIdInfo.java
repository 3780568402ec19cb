/*
 * Holds one device-id entry: major and minor id, an RSSI value, region and product tag filters,
 * feature flags, an optional remote public key and a fast-connect version. The constructors form a
 * chain in which each shorter one adds a default and calls a longer one, until the twelve-argument
 * constructor assigns every field. matchRegion and matchProduct test a caller's tag against the
 * stored lists. Only the LE Audio feature and the two resource versions can change after
 * construction.
 */
package com.android.bluetooth.ble.app.fastconnect;

/**
 * Per-id entry whose region and product filters are bracketed tag lists such as "[CN]" or "[ALL]".
 */
public class MiuiDeviceIdInfo {
    private final int mMajorId;
    private final int mMinorId;
    private final int mRssi;
    private final boolean mDisabled;
    private final boolean mDynamicLoading;
    private final boolean mNeedSyncMoreSettings;
    private final boolean mStaticSupport;
    /**
     * Not final, yet only the full constructor assigns these two, so they keep their construction
     * values.
     */
    private String mRemotePublicKey;
    private int mFastconnectVersion;

    /**
     * Every constructor ends in the full one, which overwrites these initial values with its
     * arguments.
     */
    private String mDeviceName = "";
    private String mRegions = "[]";
    private String mProducts = "[]";
    /**
     * These three start at 0 and change only through their setters.
     */
    private int mLeAudioFeature;
    private int mResourceVersion;
    private int mStaticResourceVersion;

    /**
     * Shorter constructors chain with defaults: region "[CN]", product "[ALL]", no dynamic
     * loading, an empty device name, a null remote public key and fast-connect version 0.
     */
    public MiuiDeviceIdInfo(int major, int minor, int rssi) {
        this(major, minor, rssi, "[CN]");
    }

    public MiuiDeviceIdInfo(int major, int minor, int rssi, String region) {
        this(major, minor, rssi, region, "[ALL]");
    }

    public MiuiDeviceIdInfo(int major, int minor, int rssi, String region, String product) {
        this(major, minor, rssi, region, product, false);
    }

    public MiuiDeviceIdInfo(int major, int minor, int rssi, String region, String product, boolean dynamicLoading) {
        // This constructor passes false for ignore, so entries built through it or a shorter one
        // are never disabled. Example: new MiuiDeviceIdInfo(65794, 0, -70) also gets
        // needSyncMoreSettings false and staticSupport false.
        this(major, minor, rssi, region, product, false, dynamicLoading);
    }

    /**
     * The ignore argument becomes the value isDisabled returns.
     */
    public MiuiDeviceIdInfo(int major, int minor, int rssi,
                            String region, String product, boolean ignore, boolean dynamicLoading) {
        // This call skips the eight-argument constructor and passes the empty device name itself.
        this(major, minor, rssi, region, product, ignore, dynamicLoading, "", false);
    }

    public MiuiDeviceIdInfo(int major, int minor, int rssi,
                            String region, String product, boolean ignore, boolean dynamicLoading, String deviceName) {
        this(major, minor, rssi, region, product, ignore, dynamicLoading, deviceName, false);
    }

    public MiuiDeviceIdInfo(int major, int minor, int rssi,
                            String region, String product, boolean ignore, boolean dynamicLoading,
                            String deviceName, boolean needSyncMoreSettings) {
        this(major, minor, rssi, region, product, ignore, dynamicLoading, deviceName,
                needSyncMoreSettings, false);
    }

    public MiuiDeviceIdInfo(int major, int minor, int rssi,
                            String region, String product, boolean ignore, boolean dynamicLoading,
                            String deviceName, boolean needSyncMoreSettings, boolean staticSupport) {
        this(major, minor, rssi, region, product, ignore, dynamicLoading, deviceName,
                needSyncMoreSettings, staticSupport, null);
    }

    public MiuiDeviceIdInfo(int major, int minor, int rssi,
                            String region, String product, boolean ignore, boolean dynamicLoading,
                            String deviceName, boolean needSyncMoreSettings, boolean staticSupport, String mRemotePublicKey) {
        this(major, minor, rssi, region, product, ignore, dynamicLoading, deviceName,
                needSyncMoreSettings, staticSupport, mRemotePublicKey, 0);
    }

    public MiuiDeviceIdInfo(int major, int minor, int rssi,
                            String region, String product, boolean ignore, boolean dynamicLoading,
                            String deviceName, boolean needSyncMoreSettings, boolean staticSupport, String mRemotePublicKey,
                            int mFastconnectVersion) {
        // Arguments are stored as given, with no checks on ranges, null or tag format.
        mMajorId = major;
        mMinorId = minor;
        mRssi = rssi;
        mRegions = region;
        mProducts = product;
        mDisabled = ignore;
        mDynamicLoading = dynamicLoading;
        mDeviceName = deviceName;
        mNeedSyncMoreSettings = needSyncMoreSettings;
        mStaticSupport = staticSupport;
        this.mRemotePublicKey = mRemotePublicKey;
        this.mFastconnectVersion = mFastconnectVersion;
    }

    /**
     * Matching is by substring. "[ALL]" admits every region, and "[GLOBAL]" admits any region
     * except "[]" and "[CN]". Example: the list "[CN][IN]" matches "[IN]", and the list "[GLOBAL]"
     * matches "[IN]" but not "[CN]".
     */
    public boolean matchRegion(String region) {
        // Because String.contains is used, an empty region matches any list. A tag without
        // brackets also matches as a substring: "CN" matches "[CN]". Matching is case-sensitive,
        // so "[cn]" does not match "[CN]".
        return (!"[]".equals(region) && !"[CN]".equals(region)
                && mRegions.contains("[GLOBAL]"))
                || mRegions.contains("[ALL]") || mRegions.contains(region);
    }

    /**
     * The product is matched as a substring of the stored list, and "[ALL]" admits any product.
     */
    public boolean matchProduct(String product) {
        // As in matchRegion, an empty product matches any list, and "[ALL]" is checked before the
        // product itself.
        return mProducts.contains("[ALL]") || mProducts.contains(product);
    }

    public boolean isNeedSyncMoreSettings() {
        return mNeedSyncMoreSettings;
    }

    public int getMajorId() {
        return mMajorId;
    }

    public int getMinorId() {
        return mMinorId;
    }

    public int getRssi() {
        return mRssi;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public boolean isDynamicLoading() {
        return mDynamicLoading;
    }

    public boolean isStaticSupport() {
        return mStaticSupport;
    }

    /**
     * The LE Audio feature and both resource versions start at 0 and change only through their
     * setters.
     */
    public int getmLeAudioFeature() {
        return mLeAudioFeature;
    }

    public void setmLeAudioFeature(int leAudioFeature) {
        this.mLeAudioFeature = leAudioFeature;
    }

    public void setResourceVersion(int r) {
        mResourceVersion = r;
    }

    public int getResourceVersion() {
        return mResourceVersion;
    }

    public void setStaticResourceVersion(int r) {
        mStaticResourceVersion = r;
    }

    public int getStaticResourceVersion() {
        return mStaticResourceVersion;
    }

    public String getRemotePublicKey() {
        return this.mRemotePublicKey;
    }

    public int getFastconnectVersion() {
        return this.mFastconnectVersion;
    }

    @Override
    public String toString() {
        // Device name, disabled flag and LE Audio feature are left out. The remote public key is
        // printed as stored, or as "null" when none was given.
        StringBuilder b = new StringBuilder();
        b.append("MiuiDeviceIdInfo:");
        b.append(" major:" + mMajorId);
        b.append(", minorId:" + mMinorId);
        b.append(", rssi:" + mRssi);
        b.append(", regions:" + mRegions);
        b.append(", products:" + mProducts);
        b.append(", dynamicLoading:" + mDynamicLoading);
        b.append(", resourceVersion:" + mResourceVersion);
        b.append(", staticResVersion: " + mStaticResourceVersion);
        b.append(", needSyncMoreSettings:" + mNeedSyncMoreSettings);
        b.append(", staticSupport: " + mStaticSupport);
        b.append(", remote public key: " + mRemotePublicKey);
        b.append(", mFastconnectVersion: " + mFastconnectVersion);
        return b.toString();
    }
}
