/*
 * Holds a scanned device's identity and capability data and tests it against a region or a
 * product. That data is the major and minor ids, signal strength, region and product lists, flags,
 * a public key and a fast-connect version. The constructors chain down to the twelve-argument one,
 * which alone assigns the fields. Resource, static resource and support versions are not taken by
 * any constructor and stay 0 until their setters run. Region and product lists are bracketed
 * tokens in one string, matched by substring search.
 */
package com.android.bluetooth.ble.app;

public class DeviceIdInfo {
   private int fastconnectVersion;
   private boolean staticSupport;
   private int minorId;
   private int resourceVersion;
   private boolean ready;
   private int rssi;
   private int staticResVersion;
   private int supportVersion;
   private int major;
   private boolean needSyncMoreSettings;
   private String regions;
   private String products;
   private boolean dynamicLoading;
   private String extraTag;
   private String remotePublicKey;

   /**
    * Defaults the region list to "[CN]"; the next constructor then defaults products to "[ALL]",
    * so such a device matches every product.
    */
   public DeviceIdInfo(int major, int minorId, int rssi) {
      this(major, minorId, rssi, "[CN]");
   }

   public DeviceIdInfo(int major, int minorId, int rssi, String regions) {
      this(major, minorId, rssi, regions, "[ALL]");
   }

   public DeviceIdInfo(int major, int minorId, int rssi, String regions, String products) {
      this(major, minorId, rssi, regions, products, false);
   }

   public DeviceIdInfo(
      int major, int minorId, int rssi, String regions, String products, boolean ready) {
      this(major, minorId, rssi, regions, products, false, ready);
   }

   public DeviceIdInfo(
      int major,
      int minorId,
      int rssi,
      String regions,
      String products,
      boolean ready,
      boolean dynamicLoading) {
      // Chains with an empty extraTag and needSyncMoreSettings false.
      this(major, minorId, rssi, regions, products, ready, dynamicLoading, "", false);
   }

   public DeviceIdInfo(
      int major,
      int minorId,
      int rssi,
      String regions,
      String products,
      boolean ready,
      boolean dynamicLoading,
      String extraTag,
      boolean needSyncMoreSettings) {
      // Adds staticSupport false; the constructors below then add a null remote public key and a
      // fast-connect version of 0.
      this(
         major, minorId, rssi, regions, products, ready, dynamicLoading, extraTag, needSyncMoreSettings, false);
   }

   public DeviceIdInfo(
         int major,
         int minorId,
         int rssi,
         String regions,
         String products,
         boolean ready,
         boolean dynamicLoading,
         String extraTag,
         boolean needSyncMoreSettings,
         boolean staticSupport) {
      this(
              major, minorId, rssi, regions, products, ready, dynamicLoading, extraTag, needSyncMoreSettings, staticSupport, null);
   }

   public DeviceIdInfo(
         int major,
         int minorId,
         int rssi,
         String regions,
         String products,
         boolean ready,
         boolean dynamicLoading,
         String extraTag,
         boolean needSyncMoreSettings,
         boolean staticSupport,
         String remotePublicKey) {
      this(major, minorId, rssi, regions, products, ready, dynamicLoading, extraTag, needSyncMoreSettings, staticSupport, remotePublicKey, 0);
   }

   public DeviceIdInfo(
         int major,
         int minorId,
         int rssi,
         String regions,
         String products,
         boolean ready,
         boolean dynamicLoading,
         String extraTag,
         boolean needSyncMoreSettings,
         boolean staticSupport,
         String remotePublicKey,
         int fastconnectVersion) {
      // The only place the constructor-supplied fields are assigned.
      this.major = major;
      this.minorId = minorId;
      this.rssi = rssi;
      this.regions = regions;
      this.products = products;
      this.ready = ready;
      this.dynamicLoading = dynamicLoading;
      this.extraTag = extraTag;
      this.needSyncMoreSettings = needSyncMoreSettings;
      this.staticSupport = staticSupport;
      this.remotePublicKey = remotePublicKey;
      this.fastconnectVersion = fastconnectVersion;
   }

   public int getFastconnectVersion() {
      return fastconnectVersion;
   }

   public int getMinorId() {
      return this.minorId;
   }

   public String getRemotePublicKey() {
      return remotePublicKey;
   }

   public int getResourceVersion() {
      return this.resourceVersion;
   }

   public int getRssi() {
      return this.rssi;
   }

   public int getStaticResVersion() {
      return this.staticResVersion;
   }

   public int getSupportVersion() {
      return this.supportVersion;
   }

   public boolean isReady() {
      return this.ready;
   }

   public boolean isDynamicLoading() {
      return this.dynamicLoading;
   }

   public boolean isNeedSyncMoreSettings() {
      return this.needSyncMoreSettings;
   }

   public boolean isStaticSupport() {
      return staticSupport;
   }

   /**
    * True when the product list holds "[ALL]" or contains the given product as a substring; e.g.
    * products "[X][Y]" match "[Y]" but not "[Z]", and "[ALL][Z]" matches anything.
    */
   public boolean matchesProduct(String product) {
      return !this.products.contains("[ALL]") && !this.products.contains(product) ? false : true;
   }

   /**
    * Example: regions "[GLOBAL]" matches "[IN]" through the first test but matches neither "[CN]"
    * nor "[]"; regions "[CN][IN]" matches "[IN]" through the final test, and "[ALL]" matches every
    * region.
    */
   public boolean matchesRegion(String region) {
      // Devices released globally match every region except the default China ones
      if (!"[]".equals(region) && !"[CN]".equals(region) && this.regions.contains("[GLOBAL]")) {
         return true;
      }
      return this.regions.contains("[ALL]") || this.regions.contains(region);
   }

   public void setResourceVersion(int resourceVersion) {
      this.resourceVersion = resourceVersion;
   }

   public void setStaticResVersion(int staticResVersion) {
      this.staticResVersion = staticResVersion;
   }

   public void setSupportVersion(int supportVersion) {
      this.supportVersion = supportVersion;
   }

   /**
    * Lists every field except ready, extraTag and supportVersion.
    */
   @Override
   public String toString() {
      return "MiuiDeviceIdInfo: major:"
         + this.major
         + ", minorId:"
         + this.minorId
         + ", rssi:"
         + this.rssi
         + ", regions:"
         + this.regions
         + ", products:"
         + this.products
         + ", dynamicLoading:"
         + this.dynamicLoading
         + ", resourceVersion:"
         + this.resourceVersion
         + ", staticResVersion: "
         + this.staticResVersion
         + ", needSyncMoreSettings:"
         + this.needSyncMoreSettings
         + ", staticSupport: "
         + this.staticSupport
         + ", remote public key: "
         + this.remotePublicKey
         + ", mFastconnectVersion: "
         + this.fastconnectVersion;
   }
}
