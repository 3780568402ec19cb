/*
 * Reacts to BLE scan results that carry a particular manufacturer-data wake pattern. On a match it
 * sets a scan count and scan-day window on a manager owned by another service, which it reaches
 * through reflection. checkMiCar first applies a three-day window, then records the detection in a
 * 14-character per-day history in shared preferences. When a new day is recorded and seven of the
 * last fourteen days show a detection, the window is raised to fourteen days. The context is held
 * weakly and read on each recording.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * 检测到小爱车载唤醒广播时，调整小爱扫描次数策略
 */
public class XiaoaiScanStrategy {
    private static final String TAG = "XiaoaiScanStrategy";
    private WeakReference<Context> mContextReference;
    private static final int XIAOAI_WAKE_PREFIX_LEN = 10;
    private static final int XIAOAI_WAKE_TLV8_TYPE = 24;
    private static final int XIAOAI_WAKE_UUID_LEN = 8;
    private static final String RECORD_MI_CAR_SP = "RecorcMiCar";
    private static final int SCAN_THREE_DAY = 3;
    private static final int MAX_SCAN_COUNT = 400;
    private static final int MAX_SCAN_DAY = 14;
    public XiaoaiScanStrategy(Context context) {
        mContextReference = new WeakReference<>(context);
    }

    /**
     * The three-day setting is applied on every detection. recordMiCarScan raises it to fourteen
     * days only when it records a new day and the history then holds seven or more detections, so
     * later detections on the same day set it back to three.
     */
    public void checkMiCar(ScanResult scanResult) {
        if (isMiCar(scanResult)) {
            modifyXiaoAiScanCount(MAX_SCAN_COUNT, SCAN_THREE_DAY);
            recordMiCarScan();
        }
    }

    /**
     * 记录最近14天内扫描到小爱车载的日期（每天一位，"1"表示当天扫描到），
     * 达到7天时将扫描天数提升到14天
     */
    private void recordMiCarScan() {
        Log.d(TAG, "recordMiCarScan");
        SharedPreferences share =
                mContextReference.get().getSharedPreferences(RECORD_MI_CAR_SP, Context.MODE_PRIVATE);
        long lastTimeStamp = share.getLong("RecordScanTimeStamp", -1);
        long now_data = Instant.now().toEpochMilli();
        String scanDay= share.getString("ScanDay", "");
        SharedPreferences.Editor editor = share.edit();
        // Days are UTC epoch days, that is milliseconds divided by 86,400,000. A missing
        // timestamp, an empty history or a stored timestamp later than now resets the history to a
        // single detection today.
        if (lastTimeStamp != -1 && !TextUtils.isEmpty(scanDay) && lastTimeStamp <= now_data) {
            LocalDate previous_data = LocalDate.ofEpochDay(lastTimeStamp / (1000 * 60 * 60 * 24));
            LocalDate now = LocalDate.ofEpochDay(now_data / (1000 * 60 * 60 * 24));
            Log.d(TAG, "previous data: " + previous_data + "  now data: " + now + " previousScanDay: " + scanDay);

            // A second detection on the same day gives 0 and writes nothing, not even the
            // timestamp.
            int daysBetween = (int) ChronoUnit.DAYS.between(previous_data, now);
            if (daysBetween > 0) {
                editor.putLong("RecordScanTimeStamp", now_data);
                String updateScanDay = "";
                if (daysBetween >= MAX_SCAN_DAY) {
                    updateScanDay = "00000000000001";
                } else {
                    if (daysBetween > 1 && daysBetween < MAX_SCAN_DAY) {
                        // Shifts the history left by the gap, pads the skipped days with zeros and
                        // marks today, keeping 14 characters. For a gap of 3, "00000000000001"
                        // becomes "00000000001001".
                        updateScanDay = scanDay.substring(daysBetween);
                        // A new char array is filled with '\0', so the replace yields a run of
                        // daysBetween - 1 zeros.
                        String zeroStr = new String(new char[daysBetween - 1]).replace('\0', '0');
                        updateScanDay = updateScanDay + zeroStr;
                        updateScanDay = updateScanDay + "1";
                    } else if (daysBetween == 1) {
                        // For consecutive days the oldest day drops off and a "1" is appended, so
                        // "00000000000001" becomes "00000000000011".
                        updateScanDay = scanDay.substring(daysBetween);
                        String zeroStr = new String(new char[daysBetween]).replace('\0', '1');
                        updateScanDay = updateScanDay + zeroStr;
                    }
                }
                if (!TextUtils.isEmpty(updateScanDay)) {
                    editor.putString("ScanDay", updateScanDay);

                    int count = countOnes(updateScanDay);
                    if (count >= 7) {
                        modifyXiaoAiScanCount(MAX_SCAN_COUNT, MAX_SCAN_DAY);
                    }
                }
            }
        } else {
            editor.putLong("RecordScanTimeStamp", now_data);
            editor.putString("ScanDay", "00000000000001");
        }
        // commit writes synchronously on the calling thread, in both the update branch and the
        // reset branch.
        editor.commit();
    }

    /**
     * Reaches the manager by calling the static service getter, reading the service's private
     * field, and invoking modifyScanCount(int, int) on the field's value. Any Throwable, including
     * a missing class, method or field, is logged and swallowed, and the setting stays unchanged.
     */
    private void modifyXiaoAiScanCount(int scanCount, int scanDay) {
        try {
            Log.d(TAG, "reflect  modifyXiaoAiScanCount count: " + scanCount + " scanDay: " + scanDay);
            Class<?> classMiuiNearbyServiceV2 = Class.forName("com.android.bluetooth.ble.app.MiuiNearbyServiceV2");
            Method nearbyService = classMiuiNearbyServiceV2.getMethod("getNearbyService");
            Object nearbyServiceInstance = nearbyService.invoke(classMiuiNearbyServiceV2);

            Field mScanStrategyField = classMiuiNearbyServiceV2.getDeclaredField("mXiaoAiScanManager");
            mScanStrategyField.setAccessible(true);
            Object mScanStrategyInstance = mScanStrategyField.get(nearbyServiceInstance);

            Class<?> classMiuiForXiaoAiManager = Class.forName("com.android.bluetooth.ble.app.MiuiForXiaoAiManager");
            Method modifyScanCount = classMiuiForXiaoAiManager.getMethod("modifyScanCount", int.class, int.class);

            modifyScanCount.invoke(mScanStrategyInstance, scanCount, scanDay);

        } catch (Throwable e) {
            String errorInfo = e.getMessage();
            Log.e(TAG, String.valueOf(errorInfo), e);
        }
    }

    /**
     * Matches manufacturer data under id 911 that is at least 10 bytes long, whose first byte
     * equals the count of bytes after it, and whose second byte is 24. For example, a 10-byte
     * payload starting 9, 24 matches, while one starting 10, 24 does not.
     */
    private boolean isMiCar(ScanResult result) {
        byte[] xiaoAiData = result.getScanRecord().getManufacturerSpecificData(911);
        if (xiaoAiData != null && xiaoAiData.length >= XIAOAI_WAKE_PREFIX_LEN &&
                (xiaoAiData[0] == (xiaoAiData.length - 1)) &&
                (xiaoAiData[1] == XIAOAI_WAKE_TLV8_TYPE)) {
            return true;
        } else {
            return false;
        }
    }

    private static  int countOnes(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '1') {
                count++;
            }
        }
        return count;
    }

    /**
     * Resolves an integer resource by name in this context's own package. An unknown name gives
     * identifier 0, whose lookup throws, and any such failure returns -1.
     */
    public static int getFeatureCloudVersion(Context context, String featureName) {
        try {
            int id_xiaoai_share_key = context.getResources().getIdentifier(featureName, "integer", context.getPackageName());
            int xiaoai_share_key = context.getResources().getInteger(id_xiaoai_share_key);
            return xiaoai_share_key;
        } catch (Exception error) {
            error.printStackTrace();
            return -1;
        }
    }
}
