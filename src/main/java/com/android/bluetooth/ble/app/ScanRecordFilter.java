/*
 * Decides whether a scan result is kept: records with type id 36 and feature flag 2 or 5 need
 * manufacturer data under id 1289, and every other record passes.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanRecord;
import android.util.SparseArray;

public class ScanRecordFilter {
   public static boolean matches(byte[] serviceData, ScanRecord data) {
      int typeId = BleAdvertisementUtil.parseTypeId(serviceData);
      int featureFlag = BleAdvertisementUtil.parseFeatureFlags(serviceData);
      if (typeId == 36 && (featureFlag == 2 || featureFlag == 5)) {
         return hasManufacturerData(data);
      } else {
         return true;
      }
   }

   /**
    * False when the record has no manufacturer data at all or none under id 1289.
    */
   private static boolean hasManufacturerData(ScanRecord data) {
      SparseArray manufacturerData = data.getManufacturerSpecificData();
      if (manufacturerData != null && manufacturerData.size() != 0) {
         byte[] mfgData = (byte[])manufacturerData.get(1289);
         return mfgData != null;
      } else {
         return false;
      }
   }
}
