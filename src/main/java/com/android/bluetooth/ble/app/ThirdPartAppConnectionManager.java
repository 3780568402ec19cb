/*
 * Keeps a persisted list of third-party app registrations, each pairing a package name with a
 * target device address and a service action. The list is loaded from the "ConnectionConfig" JSON
 * string in shared preferences, and every add or remove is written back there and mirrored in
 * memory. A headset connection-state broadcast receiver is registered while the list is non-empty:
 * at construction if entries were loaded, on the first add, and unregistered when the last entry
 * is removed. That receiver calls back through the static accessors to find entries by address and
 * start each app's foreground service with the connected device address.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.OneTrackInterfaceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import miui.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartAppConnectionManager {
    private static final String TAG = "MiuiThirdPartAppConnectionManager";
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile ThirdPartAppConnectionManager instance = null;
    /**
     * Holds DeviceInfo entries where label is the package name, payload the device address and tag
     * the service action, matching the JSON keys used when saving.
     */
    private ArrayList connectionConfigs = new ArrayList();
    private BroadcastReceiver connectionReceiver;

    private ThirdPartAppConnectionManager(Context context) {
        this.context = context;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.connectionReceiver = new BluetoothConnectionReceiver(this);
        loadConfigs();
        if (this.connectionConfigs.size() > 0) {
            IntentFilter btConnectionIntentFilter = new IntentFilter();
            btConnectionIntentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            this.context.registerReceiver(this.connectionReceiver, btConnectionIntentFilter, 2);
        }
    }

    // Accessor for BluetoothConnectionReceiver.
    static List accessFilterByAddress(ThirdPartAppConnectionManager manager, String address) {
        return manager.filterByAddress(address);
    }

    // Accessor for BluetoothConnectionReceiver.
    static void accessStartConnectionService(ThirdPartAppConnectionManager manager, DeviceInfo configInfo) {
        manager.startConnectionService(configInfo);
    }

    /**
     * Removes only the first JSON entry with this package name, then commits. An empty stored
     * string makes the JSONArray parse throw, which removeConnection turns into false.
     */
    private void removeConfigFromPrefs(String packageName) throws JSONException {
        SharedPreferences sp = this.context.getSharedPreferences("ThirdPartConfig", 0);
        SharedPreferences.Editor editor = sp.edit();
        String config = sp.getString("ConnectionConfig", "");
        JSONArray configs = new JSONArray(config);
        for (int i = 0; i < configs.length(); i++) {
            JSONObject json = configs.getJSONObject(i);
            if (packageName.equals(json.getString("app_package_name"))) {
                configs.remove(i);
                break;
            }
        }
        editor.putString("ConnectionConfig", configs.toString());
        editor.commit();
        Log.d(TAG, "after delete config : " + configs.toString());
    }

    /**
     * Exact string match on the address. Several packages can register the same device, so every
     * match is returned.
     */
    private List filterByAddress(String address) {
        List infos = new ArrayList();
        Iterator it = this.connectionConfigs.iterator();
        while (it.hasNext()) {
            DeviceInfo item = (DeviceInfo) it.next();
            if (item.payload.equals(address)) {
                infos.add(item);
            }
        }
        return infos;
    }

    private DeviceInfo findByPackageName(String packageName) {
        Iterator it = this.connectionConfigs.iterator();
        while (it.hasNext()) {
            DeviceInfo item = (DeviceInfo) it.next();
            if (item.label.equals(packageName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only the context from the first call is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static ThirdPartAppConnectionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThirdPartAppConnectionManager.class) {
                if (instance == null) {
                    instance = new ThirdPartAppConnectionManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A malformed entry throws and ends the loop, so entries parsed before it stay loaded and the
     * rest are skipped.
     */
    private void loadConfigs() {
        SharedPreferences sp = this.context.getSharedPreferences("ThirdPartConfig", 0);
        String config = sp.getString("ConnectionConfig", "");
        Log.d(TAG, "connection configs : " + config);
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONArray configs = new JSONArray(config);
                for (int i = 0; i < configs.length(); i++) {
                    JSONObject json = configs.getJSONObject(i);
                    String address = json.getString("target_device_address");
                    DeviceInfo device = new DeviceInfo(this, json.getString("app_package_name"), address, json.getString("app_service_action"));
                    this.connectionConfigs.add(device);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveConfig(DeviceInfo config) throws JSONException {
        SharedPreferences sp = this.context.getSharedPreferences("ThirdPartConfig", 0);
        SharedPreferences.Editor editor = sp.edit();
        String config2 = sp.getString("ConnectionConfig", "");
        // An empty or missing preference starts a fresh array, so the first save does not fail on
        // parsing.
        JSONArray configs = TextUtils.isEmpty(config2) ? new JSONArray() : new JSONArray(config2);
        // For a package already known, the persisted JSON entry is rewritten and the DeviceInfo
        // in connectionConfigs is replaced, so the list does not grow.
        DeviceInfo existing = findByPackageName(config.label);
        if (existing != null) {
            for (int i = 0; i < configs.length(); i++) {
                JSONObject json = configs.getJSONObject(i);
                if (config.label.equals(json.getString("app_package_name"))) {
                    json.put("target_device_address", config.payload);
                    json.put("app_service_action", config.tag);
                    break;
                }
            }
            // Replaces in place so the list size stays the same; the count checked in
            // addConnection therefore only grows for new packages.
            this.connectionConfigs.set(this.connectionConfigs.indexOf(existing), config);
        } else {
            JSONObject json2 = new JSONObject();
            json2.put("app_package_name", config.label);
            json2.put("target_device_address", config.payload);
            json2.put("app_service_action", config.tag);
            configs.put(json2);
            this.connectionConfigs.add(config);
        }
        editor.putString("ConnectionConfig", configs.toString());
        editor.commit();
        Log.d(TAG, "save config : " + configs.toString());
    }

    /**
     * Targets the app by package and action, passing start type 2 and the connected device address
     * as extras.
     */
    private void startConnectionService(DeviceInfo configInfo) {
        Intent intent = new Intent();
        intent.setAction(configInfo.tag);
        intent.setPackage(configInfo.label);
        intent.putExtra("StartType", 2);
        intent.putExtra("ConnectedDevice", configInfo.payload);
        this.context.startForegroundService(intent);
        try {
            // Tracking runs only for the "CN" region, and its exceptions are swallowed, so
            // tracking problems never affect the service start above.
            if ("CN".equals(Build.getRegion())) {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("ot_macaddress", configInfo.payload);
                eventMap.put("nearby_packageName", configInfo.label);
                eventMap.put("nearby_action", "deviceFound");
                OneTrackInterfaceUtil.getInstance().track("bt_miui_nearby", eventMap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 on success, -2 when full, and -10 when the JSON could not be saved.
     */
    protected int addConnection(String packageName, String address, String action) {
        // Registers the receiver only on the move from empty to one entry. It never registers
        // twice, because the constructor and removeConnection keep it registered exactly while the
        // list is non-empty.
        if (this.connectionConfigs.size() == 0) {
            IntentFilter btConnectionIntentFilter = new IntentFilter();
            btConnectionIntentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            this.context.registerReceiver(this.connectionReceiver, btConnectionIntentFilter, 2);
        } else if (this.connectionConfigs.size() > 4) {
            return -2;
        }
        DeviceInfo device = new DeviceInfo(this, packageName, address, action);
        try {
            saveConfig(device);
            try {
                if ("CN".equals(Build.getRegion())) {
                    HashMap<String, String> eventMap = new HashMap<>();
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    eventMap.put("registration_time", sdf.format(calendar.getTime()));
                    eventMap.put("ot_macaddress", address);
                    eventMap.put("nearby_packageName", packageName);
                    OneTrackInterfaceUtil.getInstance().track("bt_miui_nearby", eventMap);
                    return 0;
                }
                return 0;
            } catch (Exception e) {
                return 0;
            }
        } catch (JSONException e2) {
            Log.e(TAG, "saveConnectionConfig", e2);
            return -10;
        }
    }

    /**
     * The preference entry is removed before the in-memory one, so a JSON failure leaves the list
     * and the receiver unchanged and returns false.
     */
    protected boolean removeConnection(String packageName) {
        DeviceInfo device = findByPackageName(packageName);
        if (device == null) {
            return false;
        }
        try {
            removeConfigFromPrefs(packageName);
            this.connectionConfigs.remove(device);
            // Unregisters once the last entry is gone, matching the registration done in the
            // constructor or in addConnection.
            if (this.connectionConfigs.size() == 0) {
                this.context.unregisterReceiver(this.connectionReceiver);
            }
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "deleteConnectionConfig", e);
            return false;
        }
    }
}
