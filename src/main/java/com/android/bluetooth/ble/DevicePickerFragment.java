/*
 * Preference screen for picking a Bluetooth LE device; the picked device goes back to the host
 * activity as its result. It shows two groups: bonded or connected devices whose names match watch
 * or band keywords, and devices found by a scan filtered on a fixed service UUID. Found devices
 * are kept in a SparseArray keyed by negated RSSI, so stronger signals sort first. Scanning starts
 * from the menu or through beginScan and runs both the newer scanner and the legacy LE scan. A
 * delayed StopScanTask or onPause ends it. Package-level static accessors give the handler and
 * scan callbacks access to private state.
 */
package com.android.bluetooth.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.UserManager;
import android.provider.MiuiSettings;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import unlock.PropertyFactory;

import miui.os.Build;

import miuix.preference.PreferenceFragment;

import org.json.JSONObject;

public final class DevicePickerFragment extends PreferenceFragment
        implements View.OnClickListener {

    // 扫描状态
    enum State {
        START,
        SCANNING,
        STOP_SCANNING
    }

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private PreferenceGroup availableGroup; // 下方显示扫描到的未连接设备
    /**
     * UUIDs for the legacy startLeScan call, chosen in onCreate from an intent extra.
     */
    private UUID[] serviceUuids;
    /**
     * True only when Bluetooth config is not restricted for the user and the fragment was created
     * without saved state; exposed through isConfigAllowed.
     */
    private boolean allowConfig;
    private Handler handler;

    private int launchType = 0;
    /**
     * Used both as the scan filter's service-data UUID and to read service data from a chosen
     * device's ScanResult.
     */
    private final static ParcelUuid serviceUuid = ParcelUuid.fromString("0000fdab-0000-1000-8000-00805f9b34fb");
    private SpinnerProgressDrawable scanIndicator;
    private PreferenceGroup unlockGroup; // 上方显示已配对或已连接的设备
    private ScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Scanned devices keyed by negated RSSI; addAvailableDevice keeps the keys unique, and each
     * key doubles as that device's preference order.
     */
    private SparseArray availableDevices;
    private final String protocolVersion = "1";

    /**
     * These cloud fields are reset to empty at the start of each loadCloudConfig and then filled
     * from its JSON.
     */
    private String cloudVersion = "";
    private String cloudBuildTime = "";
    private String cloudEnable = "";
    private String cloudModule = "UnlockForMiWear";
    /**
     * Starts at START, which onPause treats like a running scan, so both scans are still stopped
     * then.
     */
    private State scanState = State.START;

    /**
     * Maps a BluetoothDevice to its ScanResult; onPreferenceTreeClick reads the device's service
     * data from here.
     */
    private HashMap scanResults;

    public DevicePickerFragment() {
        // The handler and both scan callbacks get this fragment so they can reach it through the
        // static accessors below.
        handler = new DevicePickerHandler(this);
        scanCallback = new ScanResultCallback2(this);
        leScanCallback = new LeScanResultCallback(this);
    }

    // 以下静态方法供同包内的回调类访问私有成员
    static PreferenceGroup getAvailableGroup(DevicePickerFragment fragment) {
        return fragment.availableGroup;
    }

    static SparseArray getAvailableDevices(DevicePickerFragment fragment) {
        return fragment.availableDevices;
    }

    static BluetoothAdapter getBluetoothAdapter(DevicePickerFragment fragment) {
        return fragment.bluetoothAdapter;
    }

    static State getScanState(DevicePickerFragment fragment) {
        return fragment.scanState;
    }

    static BluetoothAdapter.LeScanCallback getLeScanCallback(DevicePickerFragment fragment) {
        return fragment.leScanCallback;
    }

    static ScanCallback getScanCallback(DevicePickerFragment fragment) {
        return fragment.scanCallback;
    }

    static HashMap getScanResults(DevicePickerFragment fragment) {
        return fragment.scanResults;
    }

    static SpinnerProgressDrawable getScanIndicator(DevicePickerFragment fragment) {
        return fragment.scanIndicator;
    }

    static boolean isConfigAllowed(DevicePickerFragment fragment) {
        return fragment.allowConfig;
    }

    static boolean checkCloudConfig(DevicePickerFragment fragment) {
        return fragment.loadCloudConfig();
    }

    /**
     * Goes through addAvailableDevice, which also handles a device reported more than once.
     */
    static void onDeviceFound(DevicePickerFragment fragment, BluetoothDevice device, int rssi) {
        fragment.addAvailableDevice(device, rssi);
    }

    static void beginScan(DevicePickerFragment fragment) {
        fragment.startScanning();
    }

    static void changeScanState(DevicePickerFragment fragment, State state) {
        fragment.setScanState(state);
    }

    static void refreshDevices(DevicePickerFragment fragment) {
        fragment.refreshDeviceList();
    }

    static ParcelUuid getServiceUuid() {
        return serviceUuid;
    }

    /**
     * Returns false when the module's cloud list is not exactly one entry, when the lookup throws,
     * or when the data contains "dev" on a non-development build. Otherwise it returns true even
     * if the JSON cannot be parsed, and the three cloud fields then stay empty.
     */
    private boolean loadCloudConfig() {
        boolean enable = true;
        String cloudData = "";
        cloudEnable = "";
        cloudVersion = "";
        cloudBuildTime = "";
        try {
            List<MiuiSettings.SettingsCloudData.CloudData> cloudDataList =
                    MiuiSettings.SettingsCloudData.getCloudDataList(getContext().getContentResolver(), cloudModule);
            if (cloudDataList == null || cloudDataList.size() != 1) {
                Log.e("DevicePickerFragment", "no cloud data ");
                return false;
            }

            // With the size fixed at one, this just takes that entry's string form, which stays
            // empty if the entry is null.
            Iterator<MiuiSettings.SettingsCloudData.CloudData> iterator = cloudDataList.iterator();
            while (iterator.hasNext()) {
                MiuiSettings.SettingsCloudData.CloudData cloudData2 = iterator.next();
                if (cloudData2 != null) {
                    cloudData = cloudData2.toString();
                }
            }
        } catch (Exception ex) {
            return false;
        }

        try {
            if (cloudData.indexOf("dev") != -1 && !Build.IS_DEVELOPMENT_VERSION) {
                Log.d("DevicePickerFragment", "current version is not dev");
                return false;
            }
        } catch (Exception ex) {
            return false;
        }

        try {
            // Expects an "unlockworktime" object holding enable, version and buildtime strings; a
            // missing key throws and is only logged.
            JSONObject unlockworktime = new JSONObject(cloudData.trim())
                    .getJSONObject("unlockworktime");
            if (unlockworktime != null) {
                cloudEnable = unlockworktime.getString("enable");
                cloudVersion = unlockworktime.getString("version");
                cloudBuildTime = unlockworktime.getString("buildtime");
            }
        } catch (Exception ex) {
            Log.e("DevicePickerFragment", "cloud data failed" + ex);
        }
        return enable;
    }

    /**
     * A device that is already listed first loses its old entry and preference, so each device
     * appears once with its latest RSSI. It is also dropped from the bonded/connected group if
     * present there.
     */
    private void addAvailableDevice(BluetoothDevice device, int rssi) {
        try {
            // 检查设备是否已在列表中
            int index = -1;
            for (int j = 0; j < this.availableDevices.size(); j++) {
                if (device.equals(this.availableDevices.valueAt(j))) {
                    index = j;
                    break;
                }
            }
            int preferencesCount = this.unlockGroup.getPreferenceCount();
            for (int i = 0; i < preferencesCount; i++) {
                BluetoothDevicePreference preference = (BluetoothDevicePreference) this.unlockGroup.getPreference(i);
                if (device.equals(preference.getDevice())) {
                    // 如果在已连接设备中，则删除该设备偏好设置
                    this.unlockGroup.removePreference(preference);
                    Log.d("DevicePickerFragment", "remove preference from connected devices, " + i + "device: " + device);
                    break;
                }
            }
            // 已经存在availableDevices中则删除
            if (index >= 0) {
                this.availableDevices.removeAt(index);
                for (int j = this.availableGroup.getPreferenceCount() - 1; j >= 0; j--) {
                    BluetoothDevicePreference oldPreference = (BluetoothDevicePreference) this.availableGroup.getPreference(j);
                    if (device.equals(oldPreference.getDevice())) {
                        this.availableGroup.removePreference(oldPreference);
                    }
                }
            }
            // RSSI 越大信号越强，取负值作为 key，使信号强的设备排在前面
            int rssiListIndex = -rssi;
            int availableDevicesIndex = this.availableDevices.indexOfKey(rssiListIndex);
            // 如果该 key 已被占用，则向后寻找空闲的 key
            if (availableDevicesIndex >= 0) {
                int size = this.availableDevices.size();
                int i;
                // Example: with keys 60, 61 and 65 and a new RSSI of -60, key 60 is taken. The
                // candidate moves to 61, then 62 is below 65, so the device is stored at 62.
                for (i = availableDevicesIndex + 1; i < size; i++) {
                    // 获取下一个设备对应的 key
                    int nextRssiIndex = this.availableDevices.keyAt(i);
                    // key 加 1 后仍小于下一个 key，说明该位置空闲
                    if (rssiListIndex + 1 < nextRssiIndex) {
                        rssiListIndex++;
                        this.availableDevices.put(rssiListIndex, device);
                        break;
                    }
                    rssiListIndex = nextRssiIndex;
                }
                // 没找到空闲位置，则放在最后一个 key 之后
                if (i >= size) {
                    rssiListIndex++;
                    this.availableDevices.put(rssiListIndex, device);
                }
            } else {
                // key 未被占用，直接插入
                this.availableDevices.put(rssiListIndex, device);
            }
            // 构建设备偏好项
            BluetoothDevicePreference preference = new BluetoothDevicePreference(getPreferenceManager().getContext(), device);
            preference.setOnIconClickListener(this);
            // Order equals the key, so smaller keys (stronger signals) are placed earlier in the
            // group.
            preference.setOrder(rssiListIndex);
            this.availableGroup.addPreference(preference);
        } catch (Exception e) {
            // Any exception is only logged, so the device can be left removed from the lists
            // without being added back.
            Log.e("DevicePickerFragment", "error " + e);
        }
    }

    /**
     * Reads Activity's private mReferrer field by reflection to get the launching package. Any
     * failure yields an empty string, which onPreferenceTreeClick rejects.
     */
    private String getReferrer() {
        try {
            Field mReferrer = Activity.class.getDeclaredField("mReferrer");
            mReferrer.setAccessible(true);
            Log.d("DevicePickerFragment", "reflectGetReferrer: " + mReferrer);
            return (String) mReferrer.get(getActivity());
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return "";
        }
    }

    private void startScanning() {
        // Posted 10 s out on every call, even when a scan is already running; the rest of the
        // method only runs when the state is not SCANNING.
        this.handler.postDelayed(new StopScanTask(this), 10000);
        if (this.scanState != State.SCANNING) {
            // Only the map is cleared here; the preferences in availableGroup are rebuilt by
            // refreshDeviceList.
            this.availableDevices.clear();
            try {
                byte[] serviceData = new byte[0];
                List<ScanFilter> filters = new ArrayList();
                ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
                ScanFilter filter = filterBuilder
                        .setServiceData(serviceUuid, serviceData)
                        .build();
                // 添加过滤器
                filters.add(filter);
                ScanSettings settings = new ScanSettings.Builder()
                        // 扫描模式，LOW_LATENCY 为低延迟模式
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                // getBluetoothLeScanner can return null when the adapter is off, and then the
                // filtered scan is skipped.
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.startScan(filters, settings, this.scanCallback);
                }
            } catch (Exception e) {
                Log.e("DevicePickerFragment", "error " + e);
            }
            // Outside the try, so the legacy scan still starts if the filtered scan failed. Both
            // callbacks may report the same device; addAvailableDevice keeps it listed once.
            this.bluetoothAdapter.startLeScan(serviceUuids, this.leScanCallback);
            this.scanIndicator.start();
            setScanState(State.SCANNING);
        }
    }

    /**
     * START is ignored and leaves the current state unchanged, so after the first scan the state
     * only moves between SCANNING and STOP_SCANNING.
     */
    private void setScanState(State state) {
        switch (state) {
            case START:
            default:
                return;
            case SCANNING:
                this.scanState = State.SCANNING;
                return;
            case STOP_SCANNING:
                this.scanState = State.STOP_SCANNING;
                return;
        }
    }

    /**
     * Rebuilds the whole screen: both groups and the root are emptied. The bonded/connected group
     * is attached only if a device passes the name filter, and the available group is then filled
     * from availableDevices.
     */
    private void refreshDeviceList() {
        if (this.availableGroup != null) {
            this.availableGroup.removeAll();
        }
        if (this.unlockGroup != null) {
            this.unlockGroup.removeAll();
        }
        PreferenceGroup rootScreen = getPreferenceScreen();
        if (rootScreen == null) {
            Log.e("DevicePickerFragment", "rootScreen is null");
            return;
        }
        rootScreen.removeAll();

        Set<BluetoothDevice> bondDevices = this.bluetoothAdapter.getBondedDevices();
        List<BluetoothDevice> connectedDevices = this.bluetoothManager.getConnectedDevices(7);
        // A HashSet merges the bonded and connected devices, so a device that is both is listed
        // once.
        Set<BluetoothDevice> allDevices = new HashSet<>();
        if (bondDevices != null) {
            allDevices.addAll(bondDevices);
        }
        if (connectedDevices != null) {
            allDevices.addAll(connectedDevices);
        }
        Log.d("DevicePickerFragment", "connectedDevices for unlock: " + allDevices);
        if (allDevices.size() > 0) {
            this.unlockGroup.setTitle(R.string.ble_device_picker_connected_list_title);
            rootScreen.addPreference(this.unlockGroup);
            Iterator<BluetoothDevice> iterator = allDevices.iterator();
            // 按设备名称筛选手表和手环设备
            while (iterator.hasNext()) {
                BluetoothDevice device = iterator.next();
                String deviceName = device.getName();
                Log.d("DevicePickerFragment", "addr: " + device.toString() + " bluetooth name: " + deviceName);
                if (deviceName != null) {
                    // A name must contain one of the brand words and one of the type words;
                    // unnamed devices are skipped.
                    if ((deviceName.contains("Xiaomi") || deviceName.contains("Mi") || deviceName.contains("Redmi"))
                            && (deviceName.contains("Watch") || deviceName.contains("Smart Band") || deviceName.contains("Color"))) {
                        BluetoothDevicePreference preference = new BluetoothDevicePreference(getPreferenceManager().getContext(), device);
                        preference.setOnIconClickListener(this);
                        this.unlockGroup.addPreference(preference);
                    }
                }
            }
            // 如果筛选后的已连接设备数为0，则把该选项从屏幕中删除
            if (this.unlockGroup.getPreferenceCount() == 0) {
                rootScreen.removePreference(this.unlockGroup);
            }
        }

        this.availableGroup.setTitle(R.string.ble_device_picker_available_list_title);
        rootScreen.addPreference(this.availableGroup);
        // 遍历扫描到的设备列表
        for (int i = 0; i < this.availableDevices.size(); i++) {
            // 获取每个设备对象
            BluetoothDevice device = (BluetoothDevice) this.availableDevices.valueAt(i);
            // 获取设备的连接状态
            int connectionState = this.bluetoothManager.getConnectionState(device, 7);
            // 如果设备不处于已连接状态
            if (connectionState != BluetoothProfile.STATE_CONNECTED) {
                // 创建一个 BluetoothDevicePreference 对象，并设置其顺序和图标点击监听器
                BluetoothDevicePreference preference = new BluetoothDevicePreference(getPreferenceManager().getContext(), device);
                // Reuses the SparseArray key as the order, so the rebuilt list keeps the
                // signal-strength ranking.
                preference.setOrder(this.availableDevices.keyAt(i));
                preference.setOnIconClickListener(this);
                // 将设备首选项添加到可用设备组中
                this.availableGroup.addPreference(preference);
            }
        }
    }

    /**
     * Request 100 is the enable-Bluetooth prompt started in onResume; a result of 0 (cancelled)
     * closes the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == 0) {
                getActivity().finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Icon clicks carry the device as the view tag and open its profile; the cast assumes the
        // host is DevicePickerActivity.
        BluetoothDevice device = (BluetoothDevice) v.getTag();
        if (device != null) {
            ((DevicePickerActivity) getActivity()).showDeviceProfile(device);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.device_picker_fragment);
        // Groups and state are created here, but the groups are attached to the screen only by
        // refreshDeviceList.
        this.scanIndicator = new SpinnerProgressDrawable(getActivity());
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothManager = (BluetoothManager) getActivity().getSystemService("bluetooth");
        Context context = getPreferenceManager().getContext();

        this.unlockGroup = new PreferenceCategory(context);
        this.unlockGroup.setLayoutResource(R.layout.preference_group);

        this.availableGroup = new PreferenceCategory(context);
        this.availableGroup.setLayoutResource(R.layout.preference_group);

        this.availableDevices = new SparseArray();
        Intent intentFromActivity = getActivity().getIntent();
        // When the extra is absent, 0 is passed to PropertyFactory.
        this.serviceUuids = PropertyFactory.getServiceUuids(intentFromActivity.getIntExtra("miui.bluetooth.extra.MIBLE_PROPERTY", 0));
        this.launchType = intentFromActivity.getIntExtra("com.android.bluetooth.ble.LAUNCH_TYPE", 0);
        this.allowConfig = !((UserManager) getActivity().getSystemService("user"))
                .hasUserRestriction("no_config_bluetooth")
                && savedInstanceState == null;
        setHasOptionsMenu(true);
        this.scanResults = new HashMap();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The scan item (id 1) is added only when missing, so re-creating the menu does not
        // duplicate it.
        if (menu.findItem(1) == null) {
            MenuItem item = menu.add(Menu.NONE, 1, 0, R.string.ble_device_picker_scan_sensor);
            item.setIcon(this.scanIndicator.getIcon());
            item.setShowAsAction(1);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        } else if (item.getItemId() == 1) {
            // The list is rebuilt first; a new scan starts only when none is running.
            refreshDeviceList();
            if (this.scanState != State.SCANNING) {
                startScanning();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        try {
            // Also true in the START state, so a fragment that never scanned still calls both stop
            // methods.
            if (this.scanState != State.STOP_SCANNING) {
                this.bluetoothAdapter.stopLeScan(this.leScanCallback);
                BluetoothLeScanner bluetoothLeScanner = this.bluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.stopScan(this.scanCallback);
                }
                this.scanIndicator.stop();
                setScanState(State.STOP_SCANNING);
            }
        } catch (Exception e) {
            Log.e("DevicePickerFragment", "error " + e);
        }
        super.onPause();
        // Drops a pending message 300, such as the one onResume posts, so it cannot fire after the
        // pause.
        this.handler.removeMessages(300);
    }

    // 用于处理在偏好设置树中发生的点击事件。当用户点击偏好设置树中的某个选项时，该方法会被调用
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Clicks are handled only when the referrer equals the settings package; an empty referrer
        // from a reflection failure is rejected too.
        String pkg = getReferrer();
        // 如果调用方应用是 com.android.settings，则处理点击事件
        if (pkg == null || !pkg.equals("com.android.settings")) {
            Log.d("DevicePickerFragment", "illegal calling package");
            return false;
        }
        // 从偏好设置中获取蓝牙设备
        BluetoothDevice targetDevice = ((BluetoothDevicePreference) preference).getDevice();
        // 如果设备不在可用设备列表中，则弹出警告提示
        if (this.availableDevices.indexOfValue(targetDevice) < 0) {
            // Shown for bonded or connected entries, which are not in the scanned map.
            Toast.makeText(getActivity(), R.string.ble_device_picker_application_warn, Toast.LENGTH_SHORT).show();
        } else {
            Log.d("DevicePickerFragment", "device is in mAvailableDevicesList, device: " + targetDevice);
            Intent intent = new Intent();
            intent.putExtra("android.bluetooth.device.extra.DEVICE", targetDevice);
            try {
                // Device-type extras are added only when a stored ScanResult has exactly two bytes
                // of service data under serviceUuid. Each byte becomes a signed decimal string, so
                // 0xFF becomes "-1".
                if (this.scanResults != null && this.scanResults.get(targetDevice) != null) {
                    ScanResult scanResult = (ScanResult) this.scanResults.get(targetDevice);
                    byte[] serveData = scanResult.getScanRecord().getServiceData(serviceUuid);
                    if (serveData != null && serveData.length == 2) {
                        intent.putExtra("DEVICE_TYPE", "fdab");
                        intent.putExtra("DEVICE_TYPE_MAJOR", "" + serveData[0]);
                        intent.putExtra("DEVICE_TYPE_MINOR", "" + serveData[1]);
                    }
                }
            } catch (Exception e) {
                Log.e("DevicePickerFragment", "error " + e);
            }
            // -1 is RESULT_OK; the host activity closes with the chosen device in the result
            // intent.
            getActivity().setResult(-1, intent);
            getActivity().finish();
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果蓝牙没打开
        if (!this.bluetoothAdapter.isEnabled()) {
            // 就弹出系统打开蓝牙确认框
            startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 100);
        } else {
            // Message 300 is posted 500 ms out, and onPause removes it if the fragment pauses
            // first.
            this.handler.sendEmptyMessageDelayed(300, 500);
        }
    }
}
