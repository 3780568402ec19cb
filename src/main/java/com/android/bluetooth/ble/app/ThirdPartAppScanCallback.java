/*
 * Handles BLE scan results for two consumers. Per-address scan targets from AppScanManager are
 * delivered at most once per 5000 ms window for each address. Nearby scan configs are matched in
 * this order: address, manufacturer data, service UUIDs, then service data. They are notified with
 * time limits per car id. Timestamps live in the manager's callback map, keyed by address, and its
 * scan-record map, keyed by car id. The static lastResetTime is shared across all results.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ThirdPartAppScanCallback extends ScanCallback {
    final AppScanManager scanManager;
    ThirdPartAppScanCallback(AppScanManager scanManager) {
        super();
        this.scanManager = scanManager;
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // Batch results only go to the superclass; nothing is delivered from them.
        super.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        // The failure is only logged; no scan is restarted here.
        Log.e("MiuiThirdPartAppScanManager", "onScanFailed : " + errorCode);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        try {
            String address = result.getDevice().getAddress();
            List<ScanTarget> scanTargets = (List<ScanTarget>) AppScanManager.configsForAddress(this.scanManager,address);

            long currentTime = new Date().getTime();
            boolean addressSeen = AppScanManager.getCallbackMap(this.scanManager).containsKey(address);
            // Due only for an address already seen whose stored time is over 5000 ms old. A first
            // sighting is recorded but not delivered.
            boolean addressDue = addressSeen && Math.abs(currentTime -((Long)AppScanManager.getCallbackMap(this.scanManager).get(address)).longValue()) > 5000;
            // Trace: first result at t=0 stores 0 with no delivery. A result at t=3000 is not due
            // and changes nothing. A result at t=6000 delivers to every target and stores 6000.
            for (ScanTarget target : scanTargets) {
                if (addressDue) {
                    AppScanManager.deliverDeviceFound(this.scanManager,target, result);
                }
            }
            // The stored time moves only on delivery or first sight, so results inside the window
            // do not extend it.
            if (addressDue || !addressSeen) {
                AppScanManager.getCallbackMap(this.scanManager).put(address, Long.valueOf(currentTime));
            }

            List<ParcelUuid> arrayList = null;
            String btMac = null;
            Map map = null;
            // UUIDs and service data stay null when there is no device or no scan record, and the
            // lookups that need them are then skipped.
            if (result.getDevice() != null) {
                btMac = result.getDevice().getAddress();
                ScanRecord record = result.getScanRecord();
                if (record != null) {
                    arrayList = record.getServiceUuids();
                    map = record.getServiceData();
                }
            }
            Integer manufacturerId = null;
            ScanRecord record = result.getScanRecord();
            if (record != null) {
                // Takes the first configured manufacturer id with non-empty data in the record, in
                // the iteration order of getManufacturerIds.
                Iterator it = NearbyScanConfigManager.getManufacturerIds().iterator();
                while (it.hasNext()) {
                    Integer _id = (Integer)it.next();
                    byte[] data = record.getManufacturerSpecificData(_id.intValue());
                    if (data != null && data.length > 0) {
                        manufacturerId = _id;
                        break;
                    }
                }
            }

            ArrayList<MiuiNearbyScanInfoV2> nearbyInfos = new ArrayList<>();
            // Address matches win; each later lookup runs only while the list is non-null and
            // empty, so a null from findByAddress skips all of them.
            if (btMac != null) {
                nearbyInfos = NearbyScanConfigManager.findByAddress(btMac);
            }
            if (nearbyInfos != null && nearbyInfos.isEmpty() && manufacturerId != null) {
                ArrayList<MiuiNearbyScanInfoV2> manufacturerIdInfos = NearbyScanConfigManager.findByManufacturerId(manufacturerId);
                nearbyInfos=new ArrayList<>();
                byte[] manufacturerData = result.getScanRecord().getManufacturerSpecificData(manufacturerId.intValue());
                for (MiuiNearbyScanInfoV2 _nearbyInfo : manufacturerIdInfos) {
                    // A manufacturer-id candidate is kept only when matchesFilter accepts its data
                    // and mask against the advertised bytes.
                    if (AppScanManager.matchesFilter(this.scanManager, _nearbyInfo.getManufacturerData(), _nearbyInfo.getManufacturerDataMask(), manufacturerData)) {
                        nearbyInfos.add(_nearbyInfo);
                    }
                }
            }
            if (nearbyInfos != null && nearbyInfos.isEmpty() && arrayList != null) {
                nearbyInfos = new ArrayList<>();
                // Merges results for every advertised UUID; null lookups are skipped.
                for (ParcelUuid _uuid : arrayList) {
                    ArrayList<MiuiNearbyScanInfoV2> uuidInfos = NearbyScanConfigManager.findByUuid(_uuid);
                    if (uuidInfos != null) {
                        nearbyInfos.addAll(uuidInfos);
                    }
                }
            }
            if (nearbyInfos != null && nearbyInfos.isEmpty() && map != null) {
                nearbyInfos = new ArrayList<>();
                // Looks up each service-data entry by UUID and payload and merges the results.
                for (Map.Entry<ParcelUuid,byte[]> entry : (Set<Map.Entry<ParcelUuid, byte[]>>) map.entrySet()) {
                    ArrayList<MiuiNearbyScanInfoV2> serviceDataInfos = NearbyScanConfigManager.findByServiceData(entry.getKey(),entry.getValue());
                    if (serviceDataInfos != null) {
                        nearbyInfos.addAll(serviceDataInfos);
                    }
                }
            }
            if (nearbyInfos != null && !nearbyInfos.isEmpty()) {
                for (MiuiNearbyScanInfoV2 _nearbyInfo : nearbyInfos) {
                    long currentTime2 = new Date().getTime();
                    boolean isScreenOn = ScanServiceHelper.getInstance(AppScanManager.getContext(this.scanManager)).isScreenOn();
                    // lastResetTime restarts when it is 0 or over 60000 ms old. It also restarts
                    // when one of the two listed packages reports a car id not yet in the scan
                    // records.
                    if (AppScanManager.lastResetTime == 0 || Math.abs(currentTime2 - AppScanManager.lastResetTime) > 60000) {
                        AppScanManager.lastResetTime = new Date().getTime();
                    }
                    if ((_nearbyInfo.getPackageName().equals("com.miui.carlink") || _nearbyInfo.getPackageName().equals("com.xiaomi.digitalkey")) && !AppScanManager.getScanRecords(this.scanManager).containsKey(_nearbyInfo.getCarId())) {
                        AppScanManager.lastResetTime = new Date().getTime();
                    }
                    // For those two packages, while the screen is on, every result within 10000 ms
                    // of the last reset is notified and timestamped. Example: reset at t=0, so
                    // results at t=2000 and t=4000 both notify. A result at t=12000 falls to the
                    // 5000 ms rule below.
                    if (isScreenOn && (_nearbyInfo.getPackageName().equals("com.miui.carlink") || _nearbyInfo.getPackageName().equals("com.xiaomi.digitalkey")) && Math.abs(currentTime2 - AppScanManager.lastResetTime) < 10000) {
                        NearbyScanConfigManager.getInstance().notifyDeviceFound(_nearbyInfo, result);
                        AppScanManager.getScanRecords(this.scanManager).put(_nearbyInfo.getCarId(), Long.valueOf(currentTime2));
                    } else if (AppScanManager.getScanRecords(this.scanManager).containsKey(_nearbyInfo.getCarId())) {
                        if (Math.abs(currentTime2 - ((Long) AppScanManager.getScanRecords(this.scanManager).get(_nearbyInfo.getCarId())).longValue()) > 5000) {
                            NearbyScanConfigManager.getInstance().notifyDeviceFound(_nearbyInfo, result);
                            AppScanManager.getScanRecords(this.scanManager).put(_nearbyInfo.getCarId(), Long.valueOf(currentTime2));
                        }
                    } else if (!AppScanManager.getScanRecords(this.scanManager).containsKey(_nearbyInfo.getCarId())) {
                        AppScanManager.getScanRecords(this.scanManager).put(_nearbyInfo.getCarId(), Long.valueOf(currentTime2));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and that scan result is dropped.
            e.printStackTrace();
        }
    }
}
