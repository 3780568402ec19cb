/*
 * Gates advertisements with an extra scan-record check for selected device ids. checkDeviceId
 * reads the major and minor ids from the advertisement. Only major 36 with minor 2 or 5 is
 * checked; every other pair is accepted.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.le.ScanRecord;
import android.util.SparseArray;

public class MiuiDeviceIdCheck {
    static final int COMPANY_ID_ZHI_YUN = 1289;

    public static boolean checkDeviceId(byte[] advData, ScanRecord scanRecord) {
        int majorId = MiuiAdvDataConstantsV1.getMajorId(advData);
        int minorId = MiuiAdvDataConstantsV1.getMinorId(advData);
        switch (majorId) {
            case 36:
                switch (minorId) {
                    case 2:
                    case 5:
                        return checkDeviceIdZhiYun(scanRecord);
                }
                break;
            default:
                break;
        }

        // default return true
        return true;
    }

    private static boolean checkDeviceIdZhiYun(ScanRecord scanRecord) {
        SparseArray<byte[]> mf = scanRecord.getManufacturerSpecificData();
        // Rejects a record that has no manufacturer data or no entry under COMPANY_ID_ZHI_YUN; the
        // entry's bytes themselves are not inspected.
        if (mf == null || mf.size() == 0) {
            return false;
        }
        byte[] dataZhiYun = mf.get(COMPANY_ID_ZHI_YUN);
        if (dataZhiYun == null) {
            return false;
        }
        return true;
    }

}
