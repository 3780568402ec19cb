/*
 * Counts, per calendar day, whether an A2DP connection is using an LHDC codec, and uploads the
 * previous day's counts once a new day is seen. Messages posted with MSG_TRACK_LHDC_DATA carry a
 * OneTrackInfo, which handleMessage unpacks. handleTrackLHDCInfo then reads the device's codec
 * status, recomputes the LHDC type ids with getConst, and calls updateTrackLHDCInfo only when the
 * device offers an LHDC codec, telling it whether the current codec is one. The counters and the
 * day they belong to live in shared preferences, so they outlast any single handler instance.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.utils.BluetoothCodecConfigUtils;
import com.android.bluetooth.ble.app.utils.MiuiSharedPreferencesUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.util.FeatureParser;

public class OneTrackWorkHandler extends Handler {

    private static final String TAG = "OneTrackWorkHandler_Plugin";
    private static final String VENDOR_MTK = "mediatek";
    /**
     * Name of the preferences store that holds the dateLHDC, LHDCuse and LHDCunuse entries.
     */
    private final String HEADSET_DEVICE_INFO = "DeviceIdCached";

    public final int MSG_TRACK_LHDC_DATA = 1;

    private static final int MIN_USE_COUNT = 1;
    /**
     * Held weakly so the handler does not keep the service alive; each use checks that the
     * reference has not been cleared.
     */
    private WeakReference<MiuiFastConnectService> mMiuiFastConnectService;
    /**
     * These are only initial ids: getConst overwrites all four before each lookup, and if it
     * fails, the last values computed stay in use.
     */
    public int SOURCE_CODEC_TYPE_LHDCV2 = BluetoothCodecConfigUtils.SOURCE_CODEC_TYPE_MAX + 2;
    public int SOURCE_CODEC_TYPE_LHDCV3 = SOURCE_CODEC_TYPE_LHDCV2 + 1;
    public int SOURCE_CODEC_TYPE_LHDCV1 = SOURCE_CODEC_TYPE_LHDCV3 + 1;
    public int SOURCE_CODEC_TYPE_LHDCV5 = SOURCE_CODEC_TYPE_LHDCV1 + 5;

    public OneTrackWorkHandler(Looper looper, MiuiFastConnectService miuiFastConnectService) {
        super(looper);
        mMiuiFastConnectService = new WeakReference<>(miuiFastConnectService);
    }

    // Derives the LHDC codec type ids from the platform's SOURCE_CODEC_TYPE_MAX
    private void getConst() {
        // Reads the static SOURCE_CODEC_TYPE_MAX field by reflection. With max = 10 this gives V2
        // = 12, V3 = 13 and V1 = 14, then V5 = 15 on MediaTek builds or 19 elsewhere. On any
        // failure the exception is printed and the fields keep their previous values.
        try {
            // The two branches differ only in the step from V1 to V5: one on MediaTek, five
            // otherwise.
            if (VENDOR_MTK.equals(FeatureParser.getString("vendor"))) {
                @SuppressLint("PrivateApi")
                Class<?> clazz = Class.forName("android.bluetooth.BluetoothCodecConfig");
                Field modifiersField =
                    clazz.getDeclaredField("SOURCE_CODEC_TYPE_MAX");
                int max = Integer.parseInt(modifiersField.get(null).toString());
                SOURCE_CODEC_TYPE_LHDCV2 = max + 2;
                SOURCE_CODEC_TYPE_LHDCV3 = SOURCE_CODEC_TYPE_LHDCV2 + 1;
                SOURCE_CODEC_TYPE_LHDCV1 = SOURCE_CODEC_TYPE_LHDCV3 + 1;
                SOURCE_CODEC_TYPE_LHDCV5 = SOURCE_CODEC_TYPE_LHDCV1 + 1;
            } else {
                @SuppressLint("PrivateApi")
                Class<?> clazz = Class.forName("android.bluetooth.BluetoothCodecConfig");
                Field modifiersField =
                    clazz.getDeclaredField("SOURCE_CODEC_TYPE_MAX");
                int max = Integer.parseInt(modifiersField.get(null).toString());
                SOURCE_CODEC_TYPE_LHDCV2 = max + 2;
                SOURCE_CODEC_TYPE_LHDCV3 = SOURCE_CODEC_TYPE_LHDCV2 + 1;
                SOURCE_CODEC_TYPE_LHDCV1 = SOURCE_CODEC_TYPE_LHDCV3 + 1;
                SOURCE_CODEC_TYPE_LHDCV5 = SOURCE_CODEC_TYPE_LHDCV1 + 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            int what = msg.what;
            Log.d(TAG, "receiver " + what);
            // Any other message code is ignored. An obj that is not a OneTrackInfo throws
            // ClassCastException, which the catch below logs so the looper keeps running.
            switch (what) {
                case MSG_TRACK_LHDC_DATA:
                    handleTrackLHDCInfo(((OneTrackInfo) msg.obj).mIntent, ((OneTrackInfo) msg.obj).mBluetoothA2dp);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "handler message " + " " + e);
        }
    }

    /**
     * Returns quietly on null input; exceptions from the codec lookup or the counting are printed
     * and swallowed.
     */
    private void handleTrackLHDCInfo(Intent intent, Object bluetoothA2dp) {
        if(intent == null || bluetoothA2dp == null) {
            return;
        }

        try {
            // The device is taken from the intent's EXTRA_DEVICE extra, and codec status is looked
            // up for that device.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothCodecStatus codecStatus = (BluetoothCodecStatus) BluetoothReflect.getCodecStatus(bluetoothA2dp, device);
            BluetoothCodecConfig codecConfig = codecStatus.getCodecConfig();
            if (codecConfig == null || codecStatus == null) {
                return;
            }

            // The ids are refreshed before both checks below so they are compared against values
            // derived from the running platform.
            getConst();
            // Devices with no selectable LHDC codec are not counted at all, so the counters cover
            // only LHDC-capable connections.
            if (isSupportLHDC(codecStatus)) {
                updateTrackLHDCInfo(isLHDCCodec(codecConfig.getCodecType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hidden getCodecsSelectableCapabilities is called by reflection; an empty list or any
     * reflection failure gives false.
     */
    private boolean isSupportLHDC(BluetoothCodecStatus codecStatus) {
        boolean checkEnable = false;
        try {
            @SuppressLint("DiscouragedPrivateApi")
            Method method = BluetoothCodecStatus.class.getDeclaredMethod("getCodecsSelectableCapabilities");
            List<BluetoothCodecConfig> list = (List<BluetoothCodecConfig>) method.invoke(codecStatus);
            if (list.size() == 0) {
                Log.e(TAG, "list is empty");
                return false;
            }
            checkEnable = checkLHDCEnable(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return checkEnable;
    }

    /**
     * Returns true as soon as one selectable config has any of the four LHDC ids.
     */
    private boolean checkLHDCEnable(List<BluetoothCodecConfig> list) {
        for (BluetoothCodecConfig config : list) {
            int codecType = config.getCodecType();
            if (codecType == SOURCE_CODEC_TYPE_LHDCV2
                    || codecType == SOURCE_CODEC_TYPE_LHDCV3
                    || codecType == SOURCE_CODEC_TYPE_LHDCV1
                    || codecType == SOURCE_CODEC_TYPE_LHDCV5) {
                return true;
            }
        }

        return false;
    }

    private boolean isLHDCCodec(int codecType) {
        return codecType == SOURCE_CODEC_TYPE_LHDCV2 ||
                codecType == SOURCE_CODEC_TYPE_LHDCV3 ||
                codecType  == SOURCE_CODEC_TYPE_LHDCV1 ||
                codecType == SOURCE_CODEC_TYPE_LHDCV5;
    }

    /**
     * Keeps one day of counts. On the same day, or with no saved day, it increments the matching
     * counter. On a new day it first uploads the saved counts, then restarts with this connection
     * counted as 1 and the other counter removed.
     */
    private void updateTrackLHDCInfo(boolean isLhdcCodec) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, and only
            // equality with the saved string matters.
            String todayDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
            if (mMiuiFastConnectService != null && mMiuiFastConnectService.get() != null) {
                String lastDate = MiuiSharedPreferencesUtils.getString(mMiuiFastConnectService.get(), HEADSET_DEVICE_INFO, "dateLHDC");
                int useCount = MiuiSharedPreferencesUtils.getInt(mMiuiFastConnectService.get(), HEADSET_DEVICE_INFO, "LHDCuse");
                int unuseCount = MiuiSharedPreferencesUtils.getInt(mMiuiFastConnectService.get(), HEADSET_DEVICE_INFO, "LHDCunuse");
                // An empty saved date means no day has been stored yet, so counting starts without
                // an upload.
                if (TextUtils.isEmpty(lastDate) || lastDate.equals(todayDate)) {
                    MiuiSharedPreferencesUtils.putString(mMiuiFastConnectService.get(), "", HEADSET_DEVICE_INFO, "dateLHDC", todayDate);
                    if (isLhdcCodec) {
                        MiuiSharedPreferencesUtils.putInt(mMiuiFastConnectService.get(), "", HEADSET_DEVICE_INFO, "LHDCuse", useCount + 1);
                    } else {
                        MiuiSharedPreferencesUtils.putInt(mMiuiFastConnectService.get(), "", HEADSET_DEVICE_INFO, "LHDCunuse", unuseCount + 1);
                    }
                } else {
                    //upload old date info
                    trackLHDCData();

                    MiuiSharedPreferencesUtils.putString(mMiuiFastConnectService.get(), "", HEADSET_DEVICE_INFO, "dateLHDC", todayDate);
                    if (isLhdcCodec) {
                        // The other counter is removed so the new day starts from this single
                        // connection.
                        MiuiSharedPreferencesUtils.putInt(mMiuiFastConnectService.get(), "", HEADSET_DEVICE_INFO, "LHDCuse", 1);
                        MiuiSharedPreferencesUtils.removeString(mMiuiFastConnectService.get(), HEADSET_DEVICE_INFO, "LHDCunuse");
                    } else {
                        MiuiSharedPreferencesUtils.removeString(mMiuiFastConnectService.get(), HEADSET_DEVICE_INFO, "LHDCuse");
                        MiuiSharedPreferencesUtils.putInt(mMiuiFastConnectService.get(), "", HEADSET_DEVICE_INFO, "LHDCunuse", 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "track lhdc error " + e);
        }
    }

    /**
     * Sends the saved use and unuse counts as the lhdc_use_info event; it has to run before
     * updateTrackLHDCInfo overwrites them for the new day.
     */
    private void trackLHDCData() {
        try {
            Map<String, Object> eventMap = new HashMap<>();
            if (mMiuiFastConnectService != null && mMiuiFastConnectService.get() != null) {
                int useCount = MiuiSharedPreferencesUtils.getInt(mMiuiFastConnectService.get(), HEADSET_DEVICE_INFO, "LHDCuse");
                int unuseCount = MiuiSharedPreferencesUtils.getInt(mMiuiFastConnectService.get(), HEADSET_DEVICE_INFO, "LHDCunuse");
                // Both counts at zero means there is nothing to report, so no event is sent.
                if (useCount == 0 && unuseCount == 0) {
                    Log.e(TAG, "lhdc count empty not track");
                    return;
                } else {
                    eventMap.put("lhdc_use", useCount);
                    eventMap.put("lhdc_unuse", unuseCount);
                }

                // The tracker class is looked up by name and its instance is obtained through
                // getInstance; any lookup or invoke failure is printed and the event is dropped.
                Class<?> oneTrackInterfaceUtil = Class.forName("com.android.bluetooth.ble.OneTrackInterfaceUtil");
                Method getInstance = oneTrackInterfaceUtil.getMethod("getInstance");
                Object oneTrackInterfaceUtilInstance = getInstance.invoke(oneTrackInterfaceUtil);

                Method track = oneTrackInterfaceUtil.getDeclaredMethod("track", String.class, Map.class);
                track.invoke(oneTrackInterfaceUtilInstance, "lhdc_use_info", eventMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Payload for MSG_TRACK_LHDC_DATA: the intent carrying the device, and the A2DP proxy used to
     * read its codec status.
     */
    public static class OneTrackInfo {
        public Intent mIntent;
        public BluetoothA2dp mBluetoothA2dp;

        public OneTrackInfo(Intent intent, BluetoothA2dp bluetoothA2dp) {
            mIntent = intent;
            mBluetoothA2dp = bluetoothA2dp;
        }
    }
}
