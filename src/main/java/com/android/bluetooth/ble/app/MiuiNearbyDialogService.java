/*
 * Bound service that lets whitelisted packages read and record per-device connection state, which
 * is kept in a content provider and in static maps of MiuiMiHomeConnectController. onCreate builds
 * the binder that onBind returns and publishes the instance in a static field, which onDestroy
 * clears. updateMiHomeRecord stores a times value of 4 or 0 for a device, queryTimes reads it
 * back, and canConnect compares it with a threshold. setDelayDevice passes a stamp to
 * getDeviceStamp through a global setting.
 */
package com.android.bluetooth.ble.app;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.mihome.MiuiMiHomeConnectController;
import com.android.bluetooth.ble.app.wifiutils.WifiConfigurationManager;

public class MiuiNearbyDialogService extends Service {
    private static final String TAG = "MiuiNearbyDialogService";
    private static final String URI_MIHOME = "content://com.android.bluetooth.ble.app.mihome.provider/mihome";
    private static final String URI_MIHOME_DEVICEADDRESS = "content://com.android.bluetooth.ble.app.mihome.provider/mihome/deviceaddress";
    /**
     * Selection clause matching rows whose wifimac column equals the single argument.
     */
    private static final String URI_WIFI_MAC = "wifimac = ?";

    /**
     * Set by onCreate and read by setPopSwitch, so while no service is published that call throws
     * inside its try and returns 0.
     */
    private static MiuiNearbyDialogService sNearbyDialogService;

    private NearbyDialogBinder mBinder;

    public MiuiAppCertUtil appCertUtil = MiuiAppCertUtil.getInstance();
    /**
     * Projection for every provider query. onDestroy sets it to null, so each query method
     * rebuilds it when it finds it null.
     */
    private String[] mProjection = new String[]{"times"};

    static boolean checkEnabled(MiuiNearbyDialogService service) {
        return service.isEnabled();
    }

    private boolean isEnabled() {
        return true;
    }

    /**
     * Clears the field only if it still holds this instance, so destroying an older service cannot
     * unpublish a newer one.
     */
    private static synchronized void clearNearbyService(MiuiNearbyDialogService miuiNearbyDialogService) {
        if (sNearbyDialogService == miuiNearbyDialogService) {
            sNearbyDialogService = null;
        }
    }

    private static synchronized void setNearbyService2(MiuiNearbyDialogService miuiNearbyDialogService) {
        Log.d(TAG, "setNearbyService() - trying to set service to " + miuiNearbyDialogService);

        if(miuiNearbyDialogService == null) {
            return;
        }

        sNearbyDialogService = miuiNearbyDialogService;
    }

    /**
     * Stores times = 4 when enabled and 0 otherwise, which canConnect later compares with its
     * threshold. The row is keyed by wifimac = str2 unless str2 is "invalid", in which case it is
     * keyed by deviceaddress = str. Returns 1 after the insert or update and 0 if anything in the
     * try throws.
     */
    public int updateMiHomeRecord(String str, String str2, boolean enabled) {
        int times;
        if (enabled) {
            times = 4;
        } else {
            times = 0;
        }
        Uri parse = Uri.parse(URI_MIHOME);
        // Forward lookup of str2. The loop below does the reverse lookup and keeps the last key
        // whose value equals str.
        String wifiMac = (String) MiuiMiHomeConnectController.macBluetoothToWifi.get(str2);
        String str4 = "";
        for (String str5 : (java.util.Set<String>) MiuiMiHomeConnectController.macBluetoothToWifi.keySet()) {
            if (MiuiMiHomeConnectController.macBluetoothToWifi.get(str5).equals(str)) {
                str4 = str5;
            }
        }
        ContentValues contentValues = new ContentValues();
        // deviceaddress gets the value mapped from str2 when that value exists and differs from
        // str; otherwise it gets str.
        if (wifiMac == null || wifiMac.equals(str)) {
            contentValues.put("deviceaddress", str);
        } else {
            contentValues.put("deviceaddress", wifiMac);
        }
        contentValues.put("times", Integer.valueOf(times));
        // wifimac prefers the reverse-mapped key. Example: if the map holds K→str and K differs
        // from str2, the wifimac column becomes K.
        if (!str4.isEmpty() && !str4.equals(str2)) {
            contentValues.put("wifimac", str4);
        } else {
            contentValues.put("wifimac", str2);
        }
        Cursor cursor = null;
        int ret = 0;
        try {
            if (mProjection == null) {
                mProjection = new String[]{"times"};
            }
            if (str2.equals("invalid")) {
                cursor = getApplicationContext().getContentResolver().query(parse, mProjection, "deviceaddress = ?", new String[]{str}, null);
            } else {
                cursor = getApplicationContext().getContentResolver().query(parse, mProjection, URI_WIFI_MAC, new String[]{str2}, null);
            }
            // When no row matches, a row is inserted. Otherwise the matching rows are updated
            // through the deviceaddress URI, using the same selection as the query.
            if (cursor.getCount() == 0) {
                getApplicationContext().getContentResolver().insert(parse, contentValues);
            } else {
                Uri parse2 = Uri.parse(URI_MIHOME_DEVICEADDRESS);
                if (str2.equals("invalid")) {
                    getApplicationContext().getContentResolver().update(parse2, contentValues, "deviceaddress = ?", new String[]{str});
                } else {
                    getApplicationContext().getContentResolver().update(parse2, contentValues, URI_WIFI_MAC, new String[]{str2});
                }
            }
            ret = 1;
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public boolean isFastConnectDisabled() {
        return SystemProperties.getBoolean("persist.bluetooth.disablemifastconnect", false);
    }

    /**
     * Returns null for packages outside the whitelist. Ids longer than 4 characters are looked up
     * in mDeviceStamp as given. Shorter ids are first translated through macBluetoothToWifi.
     */
    public String getDeviceStamp(String packageName, String deviceId) {
        String stamp;
        if (!appCertUtil.isWhiteListApp(packageName)) {
            return null;
        }
        if (deviceId.length() > 4) {
            // Consumes a pending "address,value" pair written by setDelayDevice. The pair is
            // stored in mDeviceStamp and the setting is emptied, so it is applied once. Only this
            // long-id branch consumes it, and a value that does not split into exactly two parts
            // stays in place.
            String value = Settings.Global.getString(getContentResolver(), "miui_nearby_delay_device");
            if (!TextUtils.isEmpty(value)) {
                String[] strArray = value.split("\\,");
                if (strArray.length == 2) {
                    MiuiMiHomeConnectController.mDeviceStamp.put(strArray[0], strArray[1]);
                    Settings.Global.putString(getContentResolver(), "miui_nearby_delay_device", "");
                }
            }
            stamp = (String) MiuiMiHomeConnectController.mDeviceStamp.get(deviceId);
        } else {
            stamp = (String) MiuiMiHomeConnectController.mDeviceStamp.get(MiuiMiHomeConnectController.macBluetoothToWifi.get(deviceId));
        }
        return stamp;
    }

    /**
     * With mDisableTimeCheck equal to "yes" the threshold is 4; otherwise it is 3. A record
     * written with enabled = true (4) passes in both modes. A record written with false (0) fails,
     * and so does a missing row (-1).
     */
    public boolean canConnect(String packageName, String deviceId) {
        boolean allowed = false;
        if (!appCertUtil.isWhiteListApp(packageName)) {
            return false;
        }
        int times = 0;
        String mappedAddress = (String) MiuiMiHomeConnectController.macBluetoothToWifi.get(deviceId);
        // Long ids, and ids that map through macBluetoothToWifi, are matched on deviceaddress
        // (using the mapped value if there is one). Short unmapped ids are matched on wifimac.
        if (deviceId.length() > 4 || mappedAddress != null) {
            times = queryTimes(mappedAddress != null ? mappedAddress : deviceId, "deviceaddress = ?");
        } else {
            times = queryTimes(deviceId, URI_WIFI_MAC);
        }
        if (!TextUtils.isEmpty(MiuiMiHomeConnectController.mDisableTimeCheck) && "yes".equals(MiuiMiHomeConnectController.mDisableTimeCheck)) {
            if (times >= 4) {
                allowed = true;
            }
            return allowed;
        } else if (times >= 3) {
            allowed = true;
        }
        return allowed;
    }

    /**
     * Returns the times value of the last matching row, or -1 when no row matches or the query
     * throws.
     */
    public int queryTimes(String selectionArg, String selection) {
        int times = -1;
        Cursor cursor = null;
        try {
            Uri parse = Uri.parse(URI_MIHOME);
            if (mProjection == null) {
                mProjection = new String[]{"times"};
            }
            cursor = getApplicationContext().getContentResolver().query(parse, mProjection, selection, new String[]{selectionArg}, null);
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    times = cursor.getInt(cursor.getColumnIndex("times"));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
        } finally {
            if(cursor != null)
             cursor.close();
        }
        return times;
    }

    /**
     * Returns a value only when the package is whitelisted and checkPermission accepts the package
     * manager. Each refusal is logged and returns null.
     */
    public String getWifiPassword2(String ssid, String packageName) {
        PackageManager packageManager = getPackageManager();
        if (!appCertUtil.isWhiteListApp(packageName)) {
            Log.e(TAG, "getWifiPassword() from invalid app: " + packageName);
            return null;
        } else if (!appCertUtil.checkPermission(packageManager)) {
            Log.e(TAG, "getWifiPassword() from " + packageName + " with invalid app sign!");
            return null;
        } else {
            return WifiConfigurationManager.getInstance(getApplicationContext()).getWifiText(ssid);
        }
    }

    /**
     * Short ids are translated through macBluetoothToWifi before writing. getDeviceStamp splits
     * the stored text on commas and needs exactly two parts, so a value that contains a comma is
     * never consumed.
     */
    public int setDelayDevice(String packageName, String deviceId, String value) {
        if (!appCertUtil.isWhiteListApp(packageName)) {
            return 0;
        }
        String address = deviceId.length() > 4 ? deviceId : (String) MiuiMiHomeConnectController.macBluetoothToWifi.get(deviceId);
        Settings.Global.putString(getContentResolver(), "miui_nearby_delay_device", address + "," + value);
        return 1;
    }

    public int setPopSwitch(String packageName, boolean flags) {
        if (!appCertUtil.isWhiteListApp(packageName)) {
            return 0;
        }
        try {
            // Goes through the static instance rather than this one, so it depends on onCreate
            // having published a service.
            Settings.Global.putInt(MiuiNearbyDialogService.sNearbyDialogService.getContentResolver(), "mihome_pop_switch", flags ? 1 : 0);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mBinder = new NearbyDialogBinder(this, this);

        setNearbyService2(this);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // This is why the query methods check the projection for null before using it.
        if (mProjection != null) {
            mProjection = null;
        }
        clearNearbyService(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
