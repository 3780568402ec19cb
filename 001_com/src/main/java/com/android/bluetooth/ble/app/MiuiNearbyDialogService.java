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
    private static final String URI_WIFI_MAC = "wifimac = ?";

    private static MiuiNearbyDialogService sNearbyDialogService;

    private NearbyDialogBinder mBinder;

    public MiuiAppCertUtil appCertUtil = MiuiAppCertUtil.getInstance();
    private String[] mProjection = new String[]{"times"};

    static boolean checkEnabled(MiuiNearbyDialogService service) {
        return service.isEnabled();
    }

    private boolean isEnabled() {
        return true;
    }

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

    public int updateMiHomeRecord(String str, String str2, boolean z) {
        int i;
        if (z) {
            i = 4;
        } else {
            i = 0;
        }
        Uri parse = Uri.parse(URI_MIHOME);
        String wifiMac = (String) MiuiMiHomeConnectController.macBluetoothToWifi.get(str2);
        String str4 = "";
        for (String str5 : (java.util.Set<String>) MiuiMiHomeConnectController.macBluetoothToWifi.keySet()) {
            if (MiuiMiHomeConnectController.macBluetoothToWifi.get(str5).equals(str)) {
                str4 = str5;
            }
        }
        ContentValues contentValues = new ContentValues();
        if (wifiMac == null || wifiMac.equals(str)) {
            contentValues.put("deviceaddress", str);
        } else {
            contentValues.put("deviceaddress", wifiMac);
        }
        contentValues.put("times", Integer.valueOf(i));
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

    public String getDeviceStamp(String packageName, String str2) {
        String str3;
        if (!appCertUtil.isWhiteListApp(packageName)) {
            return null;
        }
        if (str2.length() > 4) {
            String value = Settings.Global.getString(getContentResolver(), "miui_nearby_delay_device");
            if (!TextUtils.isEmpty(value)) {
                String[] strArray = value.split("\\,");
                if (strArray.length == 2) {
                    MiuiMiHomeConnectController.mDeviceStamp.put(strArray[0], strArray[1]);
                    Settings.Global.putString(getContentResolver(), "miui_nearby_delay_device", "");
                }
            }
            str3 = (String) MiuiMiHomeConnectController.mDeviceStamp.get(str2);
        } else {
            str3 = (String) MiuiMiHomeConnectController.mDeviceStamp.get(MiuiMiHomeConnectController.macBluetoothToWifi.get(str2));
        }
        return str3;
    }

    public boolean canConnect(String packageName, String str2) {
        boolean z = false;
        if (!appCertUtil.isWhiteListApp(packageName)) {
            return false;
        }
        int i = 0;
        String str = (String) MiuiMiHomeConnectController.macBluetoothToWifi.get(str2);
        if (str2.length() > 4 || str != null) {
            i = queryTimes(str != null ? str : str2, "deviceaddress = ?");
        } else {
            i = queryTimes(str2, URI_WIFI_MAC);
        }
        if (!TextUtils.isEmpty(MiuiMiHomeConnectController.mDisableTimeCheck) && "yes".equals(MiuiMiHomeConnectController.mDisableTimeCheck)) {
            if (i >= 4) {
                z = true;
            }
            return z;
        } else if (i >= 3) {
            z = true;
        }
        return z;
    }

    public int queryTimes(String str, String str2) {
        int i = -1;
        Cursor cursor = null;
        try {
            Uri parse = Uri.parse(URI_MIHOME);
            if (mProjection == null) {
                mProjection = new String[]{"times"};
            }
            cursor = getApplicationContext().getContentResolver().query(parse, mProjection, str2, new String[]{str}, null);
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    i = cursor.getInt(cursor.getColumnIndex("times"));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
        } finally {
            if(cursor != null)
             cursor.close();
        }
        return i;
    }

    public String getWifiPassword2(String str, String packageName) {
        PackageManager packageManager = getPackageManager();
        if (!appCertUtil.isWhiteListApp(packageName)) {
            Log.e(TAG, "getWifiPassword() from invalid app: " + packageName);
            return null;
        } else if (!appCertUtil.checkPermission(packageManager)) {
            Log.e(TAG, "getWifiPassword() from " + packageName + " with invalid app sign!");
            return null;
        } else {
            return WifiConfigurationManager.getInstance(getApplicationContext()).getWifiText(str);
        }
    }

    public int setDelayDevice(String packageName, String str, String str2) {
        if (!appCertUtil.isWhiteListApp(packageName)) {
            return 0;
        }
        String address = str.length() > 4 ? str : (String) MiuiMiHomeConnectController.macBluetoothToWifi.get(str);
        Settings.Global.putString(getContentResolver(), "miui_nearby_delay_device", address + "," + str2);
        return 1;
    }

    public int setPopSwitch(String packageName, boolean flags) {
        if (!appCertUtil.isWhiteListApp(packageName)) {
            return 0;
        }
        try {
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
        if (mProjection != null) {
            mProjection = null;
        }
        clearNearbyService(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        return super.onStartCommand(intent, i, i2);
    }
}
