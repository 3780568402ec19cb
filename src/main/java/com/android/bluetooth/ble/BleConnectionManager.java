/*
 * Keeps one process-wide manager that brings registered GATT peripherals to a connected,
 * service-discovered state and reconnects them when they drop. Peripherals are created on demand
 * in an address map, and they report back through the GattPeripheralListener callbacks, which all
 * end in connectFinish. A device to connect either goes straight into a priority connect queue or,
 * when it is not known to be reachable, into a set of addresses that drives a filtered BLE scan; a
 * scan hit then moves it into the queue. start() launches two threads running ConnectTask and
 * ScheduleTask, and the static accessors at the end give those tasks and the receivers the queues,
 * both locks, the connect state and the posting helpers. Connection attempts, service discovery
 * and their timeouts run as Runnables on the handler, and screen state changes the retry policy.
 */
package com.android.bluetooth.ble;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.BleSettingsStore;
import com.android.bluetooth.ble.app.MiuiBleAppAlertActivity;
import com.android.bluetooth.ble.app.ScannedDeviceCache;
import com.android.bluetooth.ble.jobs.ReconnectionJobService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Only one instance exists per process, through getInstance, and it registers itself as the
 * listener of every peripheral it creates, so all peripheral callbacks land here.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BleConnectionManager implements GattPeripheralListener {
    private static final byte[] BYTE_ZERO = {0};
    private static final byte[] BYTE_TWO = {2};
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static BleConnectionManager instance;
    /**
     * Map of initialized GattPeripherals.
     */
    private HashMap<String, GattPeripheral> peripheralsByAddress = new HashMap<>();
    /**
     * Guards the handoff of connectState and connectingPeripheral: completion callbacks set the
     * state and notify this monitor, and stop() resets the state to IDLE and calls notifyAll so
     * any waiter wakes.
     */
    private final Object connectLock = new Object();
    /**
     * A separate monitor, also returned by getScheduleLock and getScreenLock; stop() calls
     * notifyAll on it so a thread sleeping on it wakes after running has turned false.
     */
    private final Object waitLock = new Object();
    /**
     * The one peripheral whose attempt is in progress, or null. connectFinish and
     * onBondStateChanged compare against it by identity, so a callback from any other instance is
     * never taken as the current attempt.
     */
    private volatile GattPeripheral connectingPeripheral = null;
    /**
     * Whether the connection manger is connecting to targets.
     */
    private volatile boolean running = false;
    /**
     * Whether the screen is on.
     */
    private volatile boolean screenOn = false;
    /**
     * States for a peripheral connection.
     */
    private PeripheralConnectionManager$State connectState = PeripheralConnectionManager$State.IDLE;
    /**
     * LeScanner for searching GATT devices in range.
     */
    private BluetoothLeScanner leScanner = null;
    /**
     * Whether the bluetooth is scanning for nearby devices.
     */
    private boolean scanning = false;
    /**
     * System specific BluetoothManager used to manager bluetooth devices.
     */
    private BluetoothManager bluetoothManager = null;
    /**
     * Android application context.
     */
    private Context context;
    /**
     * Connect, discovery and disconnect runnables and all timeouts are posted here, and stop()
     * removes every pending one at once.
     */
    private Handler handler;
    /**
     * Serializes changes to pendingScanAddresses with the scan restarts that rebuild the filters
     * from that set.
     */
    private final Object scanLock = new Object();
    /**
     * Device addresses in this set will be scanned and connected repetitively.
     */
    private Set pendingScanAddresses = new HashSet<>();
    /**
     * Reached through getConnectTimeoutTask; connectFinish removes it from the handler once the
     * current peripheral's attempt finishes.
     */
    private Runnable connectTimeoutTask = new CancelConnectRunnable(this);
    /**
     * Posted 20 seconds after each discovery request; onBondStateChanged removes it when a result
     * for the current peripheral arrives while the state is DISCOVERING.
     */
    private Runnable discoveryTimeoutTask = new DiscoveryTimeoutTask(this);
    /**
     * The same callback object is passed to every startScan and stopScan call, which is how
     * stopScan finds and ends the running scan.
     */
    private ScanCallback scanCallback = new ScanResultCallback(this);
    private Runnable scanLoopTask = new ConnectTask(this);
    private Runnable watchdogTask = new ScheduleTask(this);
    private PriorityBlockingQueue<GattPeripheral> connectQueue;
    private PriorityBlockingQueue<ConnectRequest> reconnectQueue;
    private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    /**
     * Low power by default. startHighFreqScan swaps in balanced mode, and start and stop set low
     * power again; the value is read only when a scan starts, so a change needs a restart to
     * apply.
     */
    private ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
    private BroadcastReceiver unlockReceiver = new UnlockIntentReceiver(this);
    /**
     * Both threads are created in start and interrupted and dropped in stop; a second start while
     * running creates no new ones.
     */
    private Thread scanThread = null;
    private Thread watchdogThread = null;

    /**
     * Keeps the application context so the singleton does not hold an Activity. new Handler()
     * binds to the calling thread's Looper, so the first getInstance call must come from a thread
     * with a Looper, or the constructor throws.
     */
    private BleConnectionManager(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler();
        // 20 and 10 are only initial capacities, because PriorityBlockingQueue grows without
        // bound. connectQueue is ordered by DeviceComparator and reconnectQueue by
        // ScheduleTimeComparator.
        this.connectQueue = new PriorityBlockingQueue(20, new DeviceComparator(this));
        this.reconnectQueue = new PriorityBlockingQueue(10, new ScheduleTimeComparator(this));
        // The scanner is null while Bluetooth is off, so leScanner may be null; startScanning2
        // fetches it again and every use checks for that.
        this.leScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * Cancel the delayed woke up job to connect to peripheral devices again.
     */
    private void cancelWakeUpJob() {
        // Uses the same job id as scheduleWakeUpToRetryConnect, so this cancels that job if it is
        // still pending.
        JobScheduler jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(BleJobConfig.JobTiming.jobId);
    }

    private void postConnectAttempt(GattPeripheral peripheral) {
        // Posts the attempt instead of running it, so it starts on the handler's Looper thread
        // after the caller returns.
        ConnectDeviceRunnable connectDeviceRunnable = new ConnectDeviceRunnable(this, peripheral);
        handler.post(connectDeviceRunnable);
    }

    /**
     * Every listener callback ends here: result says whether the peripheral became services-ready,
     * and needRetry whether a failure should be retried (false after a peer rejection). The
     * current attempt is completed and its waiter woken; any other outcome goes to requireConnect,
     * the connect queue or the scan set, depending on whether an attempt is running.
     */
    private void connectFinish(GattPeripheral peripheral, boolean result, boolean needRetry) {
        if (connectingPeripheral == null) {
            Log.d("BLEConnectionManager", "mConnecting : null");
        } else {
            Log.d("BLEConnectionManager", "mConnecting : " + connectingPeripheral.getAddress());
        }
        // A success drops the address from the scan set and ends scanning once the set is empty;
        // for example, pending {A} plus A connecting leaves {} and the scan stops.
        if (result) {
            pendingScanAddresses.remove(peripheral.getAddress());
            if (pendingScanAddresses.isEmpty() && leScanner != null) {
                try {
                    leScanner.stopScan(scanCallback);
                    scanning = false;
                } catch (IllegalStateException exception) {
                    Log.e("BLEConnectionManager", "connectFinish: stopScan exception: ", exception);
                }
            }
        }
        synchronized (connectLock) {
            // This is the attempt a waiter is blocked on: the connect timeout is cancelled, the
            // state becomes CONNECTED or CONNECTFAILED, and one waiter is woken.
            if (peripheral == connectingPeripheral) {
                handler.removeCallbacks(connectTimeoutTask);
                Log.d("BLEConnectionManager", "current connect finish: state = " + connectState + " result = " + result);
                connectState = result ? PeripheralConnectionManager$State.CONNECTED : PeripheralConnectionManager$State.CONNECTFAILED;
                connectLock.notify();
            } else if (connectingPeripheral != null) {
                if (!result && needRetry) {
                    requireConnect(peripheral);
                }
            } else {
                // With no attempt running, a success (callers send it with needRetry false)
                // re-queues the peripheral with a reset count, while a failure that must not be
                // retried is dropped.
                if (result || !needRetry) {
                    if (result && !needRetry) {
                        peripheral.resetReconnectCount();
                        connectQueue.put(peripheral);
                        return;
                    }
                    return;
                }
                // A retryable failure gets a follow-up only for peripherals with callback 1
                // (isUnlockPeripheral). Those are added to the scan set so a later scan hit
                // re-queues them; others get nothing more here.
                final boolean isUnlockPeripheral = peripheral.hasCallback(1);
                Log.d("BLEConnectionManager", "isUnlockPeripheral: " + isUnlockPeripheral);
                if (isUnlockPeripheral) {
                    synchronized (scanLock) {
                        // The contains check avoids restarting the scan when the address is
                        // already being looked for.
                        if (!pendingScanAddresses.contains(peripheral.getAddress())) {
                            Log.d("BLEConnectionManager", "start scan for disconnect: " + peripheral.getAddress());
                            pendingScanAddresses.add(peripheral.getAddress());
                            startScanning2(pendingScanAddresses);
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues the peripheral directly with a reset count, without scanning and without checking
     * whether it is already connected; exceptions are logged and swallowed.
     */
    private void dealGlobalWatch(GattPeripheral peripheral) {
        try {
            if (!connectQueue.contains(peripheral)) {
                peripheral.resetReconnectCount();
                connectQueue.put(peripheral);
            }
        } catch (Exception e) {
            Log.i("BLEConnectionManager", " dealGlobalWatch failed " + e);
        }
    }

    private void postConnectRetry(GattPeripheral peripheral) {
        DisconnectDeviceRunnable disconnectDeviceRunnable = new DisconnectDeviceRunnable(this, peripheral);
        handler.post(disconnectDeviceRunnable);
    }

    /**
     * Arms a 20 000 ms discovery timeout on the same handler right after posting the discovery; it
     * fires unless onBondStateChanged removes it first.
     */
    private void postServiceDiscovery(GattPeripheral peripheral) {
        DiscoverServicesRunnable discoverServicesRunnable = new DiscoverServicesRunnable(this, peripheral);
        handler.post(discoverServicesRunnable);
        handler.postDelayed(discoveryTimeoutTask, 20000L);
    }

    /**
     * Singleton constructor for connection manager.
     *
     * @param context Android application context.
     * @return The global unique instance of this manager.
     */
    public static BleConnectionManager getInstance(Context context) {
        // Only the context passed on the first call is used; later calls ignore their argument.
        if (instance == null) {
            instance = new BleConnectionManager(context);
        }
        return instance;
    }

    private boolean isGlobalUnlock(String address) {
        // A missing or empty preference value means false. The check is a substring match, so the
        // stored string may hold several addresses.
        String globalUnlockAddress = PreferenceManager.getDefaultSharedPreferences(context).getString("new_global_unlock", "");
        if (TextUtils.isEmpty(globalUnlockAddress)) {
            return false;
        }
        return globalUnlockAddress.contains(address);
    }

    private long computeBackoffTime(int i) {
        // Returns an absolute wall-clock time: now plus i squared times 2000 ms. For i = 3 that is
        // 9 * 2000 = 18 000 ms, so 18 seconds ahead; i = 0 means now.
        return System.currentTimeMillis() + ((long) ((i * i) * 2000));
    }

    private boolean isHealthInstalled() {
        boolean installRet = false;
        PackageInfo mi = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // mi null and the result false.
            mi = context.getPackageManager().getPackageInfo("com.xiaomi.hm.health", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("BLEConnectionManager", "com.xiaomi.hm.health not install");
        }
        if (mi != null) {
            installRet = true;
        }
        return installRet;
    }

    private boolean isHealthRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = manager.getRunningAppProcesses();
        // Compares the exact process name against every running process this app can see.
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessInfos) {
            if ("com.xiaomi.hm.health".equals(appProcessInfo.processName)) {
                return true;
            }
        }
        Log.d("BLEConnectionManager", "Health NOT Running");
        return false;
    }

    /**
     * Whether to skip connecting to the peripheral.
     */
    private boolean isSkipConnect(GattPeripheral peripheral) {
        // Skips only an unbonded device that UnlockHelper.isNewUuidDevice matches. A null
        // peripheral or device, a bonded device, or any exception during the check gives false, so
        // the connect goes ahead.
        try {
            // not bonded and matched by UnlockHelper.isNewUuidDevice: don't connect
            if (peripheral != null && peripheral.getDevice() != null && peripheral.getDevice().getBondState()
                    == BluetoothDevice.BOND_NONE && UnlockHelper.isNewUuidDevice(peripheral.getContext(),
                    peripheral.getAddress())) {
                return true;
            }
        } catch (Exception e) {
            Log.e("BLEConnectionManager", "error isSkipConnect " + e);
        }
        return false;
    }

    private void notifyDeviceLoseConnectTooLong2(BluetoothDevice device) {
        Log.d("BLEConnectionManager", "notifyDeviceLoseConnectTooLong() called with: device = [" + device + "]");
        // A null device posts nothing; otherwise tapping the alert opens the alert activity with
        // the UNBIND_DEVICE action and the device as an extra.
        if (device == null)
            return;

        long deviceId = BleUtils.macToLong(device.getAddress());
        String deviceName = BleUtils.getDeviceDisplayName(device);

        // text
        String title = context.getString(R.string.ble_lose_long_time_alert_title, deviceName);
        String text = context.getString(R.string.ble_lose_long_time_alert_content, deviceName);

        Intent intent = new Intent(context, MiuiBleAppAlertActivity.class);
        intent.setAction("com.android.bluetooth.ble.UNBIND_DEVICE");
        intent.putExtra("device", device);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        // Request code 0, with the same action and component each time, makes every such alert
        // share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its device extra with the
        // latest one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        Notification notification = new Notification.Builder(this.context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_qs_bluetooth_on)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The int cast keeps the low 32 bits of the value from BleUtils.macToLong, and notify
        // replaces a shown notification that has the same id.
        notificationManager.notify((int) deviceId, notification);
    }

    private void handleScannedDevice(ScanResult scanRecord) {
        Log.d("BLEConnectionManager", "onScannedDevice() called with: result = [" + scanRecord + "]");
        final BluetoothDevice device = scanRecord.getDevice();
        // Only addresses already in the peripheral map are queued, with the retry count reset so a
        // device seen again gets fresh attempts; unknown addresses only leave the scan set below.
        if (peripheralsByAddress.containsKey(device.getAddress())) {
            GattPeripheral peripheral = getPeripheral(device.getAddress());
            if (!connectQueue.contains(peripheral)) {
                peripheral.resetReconnectCount();
                connectQueue.put(peripheral);
            }
            boolean isUnlockPeripheral = peripheral.hasCallback(1);
            Log.e("BLEConnectionManager", "isUnlockPeripheral : " + isUnlockPeripheral);
            // For isUnlockPeripheral devices with saved settings, the health app's service is
            // started when that app is installed but not running.
            if (isUnlockPeripheral) {
                if (new BleSettingsStore(context).getDeviceSettings2(peripheral.getAddress()).size() > 0) {
                    Log.e("BLEConnectionManager", "Device Setted");
                    boolean isInstalled = isHealthInstalled();
                    boolean isRunning = isHealthRunning();
                    Log.e("BLEConnectionManager", " isInstall : " + isInstalled + " isRunning: " + isRunning);
                    if (isInstalled && !isRunning) {
                        startHealthService();
                    }
                }
            }
        }
        // Whether or not the device was known, its address leaves the scan set, and scanning stops
        // once nothing is left to look for.
        synchronized (scanLock) {
            pendingScanAddresses.remove(device.getAddress());
            if (pendingScanAddresses.isEmpty() && leScanner != null) {
                try {
                    leScanner.stopScan(scanCallback);
                    scanning = false;
                } catch (IllegalStateException exception) {
                    Log.e("BLEConnectionManager", "onScannedDevice: ", exception);
                }
            }
        }
    }

    private void resetAllPeripherals() {
        synchronized (peripheralsByAddress) {
            // Each peripheral's quitThread runs before the map is emptied, so later getPeripheral
            // calls create fresh instances.
            for (GattPeripheral peripheral : peripheralsByAddress.values()) {
                Log.d("BLEConnectionManager", "resetGattPeripheralState : " + peripheral.getAddress() + " state : " + peripheral.getState());
                peripheral.quitThread();
            }
            peripheralsByAddress.clear();
        }
    }

    private void scheduleWakeUpToRetryConnect() {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        final ComponentName serviceComponent = new ComponentName(context, ReconnectionJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(BleJobConfig.JobTiming.jobId, serviceComponent);
        // Minimum latency and override deadline are equal, so the job runs at about that time
        // whatever its other constraints. Scheduling an id that already has a job replaces that
        // job, so repeated calls leave only one pending.
        builder.setMinimumLatency(BleJobConfig.JobTiming.latency);
        builder.setOverrideDeadline(BleJobConfig.JobTiming.latency);
        jobScheduler.schedule(builder.build());
        long time = System.currentTimeMillis() + BleJobConfig.JobTiming.latency;
        Log.d("BLEConnectionManager", "scheduleNextWakeUpToRetryConnect at around: " + new Date(time).toLocaleString());
    }

    private void startHealthService() {
        // The intent names the package explicitly and is started as a foreground service; any
        // exception is logged and ignored.
        try {
            Intent intent = new Intent("android.intent.action.HMCoreService");
            intent.setPackage("com.xiaomi.hm.health");
            context.startForegroundService(intent);
        } catch (Exception e) {
            Log.i("BLEConnectionManager", " startHealthService failed " + e);
        }
    }

    private void startScanning2(Collection<String> sets) {
        // Replaces the running scan with one filtered to exactly the given addresses. The scanner
        // is fetched again when null because it is unavailable while Bluetooth is off; if it is
        // still missing or the adapter is disabled, nothing changes.
        if (leScanner == null) {
            leScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        }
        if (leScanner == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Log.w("BLEConnectionManager", "LeScanner is null");
            return;
        }
        // The old scan is stopped first so filters never pile up; an empty set therefore ends with
        // scanning stopped, as when the last pending address is removed.
        leScanner.stopScan(scanCallback);
        scanning = false;
        if (sets.isEmpty()) {
            Log.w("BLEConnectionManager", "startScanning() no devices");
            return;
        }
        Log.d("BLEConnectionManager", "Start scanning for device: ");
        List<ScanFilter> filters = new ArrayList<>();
        // One address filter per entry, and a result that matches any one of them is reported.
        for (String address : sets) {
            filters.add(new ScanFilter.Builder().setDeviceAddress(address).build());
            Log.d("BLEConnectionManager", "device: " + address);
        }
        leScanner.startScan(filters, scanSettings, scanCallback);
        scanning = true;
    }

    public ArrayList getConnectedPeripherals() {
        // A snapshot of every registered peripheral in any state, copied under the map lock so
        // callers can iterate without holding it.
        ArrayList peripherals = new ArrayList();
        synchronized (peripheralsByAddress) {
            for (GattPeripheral gp : peripheralsByAddress.values()) {
                peripherals.add(gp);
            }
        }
        return peripherals;
    }

    /**
     * Gets connected devices.
     *
     * @return connected devices
     */
    public List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> devices;
        synchronized (peripheralsByAddress) {
            devices = new ArrayList<>();
            for (GattPeripheral gp : peripheralsByAddress.values()) {
                BluetoothDevice device = gp.getDevice();
                // Only peripherals whose isReady() is true are included, in a fresh list.
                if (gp.isReady()) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    /**
     * Gets peripheral of specified address.
     *
     * @param address Bluetooth device address.
     * @return GattPeripheral instance of the address.
     */
    public GattPeripheral getPeripheral(String address) {
        synchronized (peripheralsByAddress) {
            GattPeripheral peripheral = peripheralsByAddress.get(address);
            // Creates the peripheral on its first request and registers this manager as its
            // listener, so its callbacks reach connectFinish; later calls for the same address
            // return that same instance.
            if (peripheral == null) {
                peripheral = new GattPeripheral(this.context, address);
                peripheral.setListener(this);
                peripheralsByAddress.put(address, peripheral);
            }
            return peripheral;
        }
    }

    /**
     * Reconnect all registered peripheral that are previously connected but disconnected later.
     */
    void reconnectAllIfNecessary(boolean resetCount) {
        Log.d("BLEConnectionManager", "reconnectAllIfNecessary()");
        // Does nothing before start() has set running.
        if (!running) {
            Log.e("BLEConnectionManager", "Manager not running yet!");
            return;
        }
        // The queue is rebuilt from scratch and every peripheral not in READY state goes back in;
        // for example, A (READY) and B (disconnected) leave only B queued. With resetCount, every
        // counter restarts, READY ones included.
        connectQueue.clear();
        synchronized (peripheralsByAddress) {
            for (GattPeripheral gp : peripheralsByAddress.values()) {
                Log.d("BLEConnectionManager", "reconnect : " + gp.getAddress() + " state : " + gp.getState());
                if (resetCount) {
                    gp.resetReconnectCount();
                }
                if (gp.getState() != GattPeripheral.STATE.READY && !connectQueue.contains(gp)) {
                    connectQueue.put(gp);
                }
            }
        }
    }

    /**
     * Removes peripheral with specified address.
     *
     * @param address Bluetooth device address.
     */
    public void removePeripheral(String address) {
        synchronized (peripheralsByAddress) {
            // Removes every trace of the address: the map entry, its connect-queue entry, each
            // pending reconnect request, and its scan filter, after which the scan restarts with
            // the remaining addresses. An unknown address changes nothing.
            GattPeripheral peripheral = peripheralsByAddress.remove(address);
            if (peripheral != null) {
                connectQueue.remove(peripheral);
                Iterator<ConnectRequest> iterator = reconnectQueue.iterator();
                while (iterator.hasNext()) {
                    ConnectRequest connectRequest = iterator.next();
                    if (connectRequest.deviceAddress.equals(address)) {
                        iterator.remove();
                    }
                }
                if (pendingScanAddresses.contains(address)) {
                    pendingScanAddresses.remove(address);
                    startScanning2(pendingScanAddresses);
                }
            }
        }
    }

    /**
     * Enqueue peripheral to try connect.
     *
     * @param gp The peripheral the application wants to connect.
     */
    public void requireConnect(GattPeripheral gp) {
        // A null peripheral, or one that isSkipConnect rejects, is never queued or scanned for.
        if (gp == null || isSkipConnect(gp)) {
            Log.d("BLEConnectionManager", "bond none , not connect gatt :" + (gp == null ? null : gp.getAddress()));
            return;
        }
        BluetoothDevice dv = gp.getDevice();
        // The type comes from the scanned-device cache entry for this address; the 999 case writes
        // the address into a global setting before any queue decision.
        int detectedDeviceType = DeviceUtils2.detectDeviceType(ScannedDeviceCache.getDevice(dv.getAddress()));
        Log.d("BLEConnectionManager", "requireConnect get mytype is " + detectedDeviceType);
        if (detectedDeviceType == 999) {
            Settings.Global.putString(context.getContentResolver(), "mi_band_hid_support", dv.getAddress());
        }
        // A peripheral already in the queue stays where it is, so repeated requests add no
        // duplicates.
        if (connectQueue.contains(gp)) {
            return;
        }
        Log.d("BLEConnectionManager", "requireConnect() " + gp.getAddress());
        // With the screen on, a global-unlock address outside the cn build region is queued
        // directly, and so is a device the system already reports as GATT connected. Anything else
        // is scanned for first, so its connection attempt follows a scan hit.
        if (screenOn) {
            List<BluetoothDevice> connected = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            String region = SystemProperties.get("ro.miui.build.region");
            if (isGlobalUnlock(gp.getAddress()) && !"cn".equalsIgnoreCase(region)) {
                Log.d("BLEConnectionManager", "global watch special deal.");
                dealGlobalWatch(gp);
            } else if (connected.indexOf(gp.getDevice()) != -1) {
                connectQueue.put(gp);
            } else {
                synchronized (scanLock) {
                    if (!pendingScanAddresses.contains(gp.getAddress())) {
                        Log.d("BLEConnectionManager", "requireConnect() start scan device: " + gp.getAddress());
                        pendingScanAddresses.add(gp.getAddress());
                        startScanning2(pendingScanAddresses);
                    }
                }
            }
        } else {
            // With the screen off, a peripheral is queued while its reconnect count is below 3
            // (counts 0, 1 and 2 are queued, 3 is not). After that a wake-up job is scheduled, but
            // only if the queue is empty, and in every case the address joins the scan set.
            if (gp.getReconnectCount() < 3) {
                connectQueue.put(gp);
            } else {
                if (connectQueue.isEmpty()) {
                    scheduleWakeUpToRetryConnect();
                }
                Log.d("BLEConnectionManager", "try connect enough times, don't try any more");
            }
            synchronized (scanLock) {
                if (!pendingScanAddresses.contains(gp.getAddress())) {
                    Log.d("BLEConnectionManager", "requireConnect() start scan device: " + gp.getAddress());
                    pendingScanAddresses.add(gp.getAddress());
                    startScanning2(pendingScanAddresses);
                }
            }
        }
    }

    void startHighFreqScan() {
        Log.d("BLEConnectionManager", "run in high freq scan");
        // A running scan is restarted so balanced mode takes effect, while a stopped scan picks it
        // up on its next start. BalanceTimeoutTask runs 30 seconds later unless stop() removes it
        // along with all other handler callbacks.
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
        if (scanning) {
            startScanning2(pendingScanAddresses);
        }
        BalanceTimeoutTask balanceTimeoutTask = new BalanceTimeoutTask(this);
        handler.postDelayed(balanceTimeoutTask, 30000L);
    }

    /**
     * Reconnect peripheral when it's disconnected in range.
     *
     * @param gatt The gatt object of the peripheral.
     * @param type The disconnect status; 19 means the peer device rejected the connection.
     */
    @Override
    public void onConnectionStateChanged(GattPeripheral gatt, int type) {
        Log.d("BLEConnectionManager", "onDisconnected() " + gatt.getAddress());
        // Updates the scanned-device cache entry for this address with false, where
        // onServicesReady passes true.
        ScannedDeviceCache.updateTimestamp(0, 0, 0, false, gatt.getAddress());
        // A rejection finishes with needRetry false, so connectFinish neither re-queues nor scans
        // for it; any other status counts as a retryable failure.
        if (type == 19) {
            Log.d("BLEConnectionManager", "onDisconnected(): disconnected since peer device rejected, don't try any more!");
            connectFinish(gatt, false, false);
            return;
        }
        connectFinish(gatt, false, true);
    }

    /**
     * Called when the peripheral is connected.
     *
     * @param peripheral The connected peripheral.
     */
    @Override
    public void onServicesReady(GattPeripheral peripheral) {
        Log.d("BLEConnectionManager", "onConnected() " + peripheral.getAddress());
        ScannedDeviceCache.updateTimestamp(0, 0, 0, true, peripheral.getAddress());
        // Success is reported with needRetry false. This completes the current attempt or, when no
        // attempt is running, re-queues the peripheral with a reset count.
        connectFinish(peripheral, true, false);
    }

    /**
     * Starts the scan thread and connection watch dog thread, and register necessary receivers.
     */
    public void start() {
        // Guarded by running, so receivers and threads are set up once. The
        // reconnectAllIfNecessary(true) call at the end runs on every call, so a repeated start
        // re-queues all non-READY peripherals with fresh counts.
        if (!running) {
            // The screen state is read directly here because the receiver only reports later
            // changes.
            this.screenOn = ((PowerManager) context
                    .getSystemService(Context.POWER_SERVICE)).isScreenOn();
            running = true;
            scanThread = new Thread(scanLoopTask);
            scanThread.start();
            watchdogThread = new Thread(watchdogTask);
            watchdogThread.start();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);

            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
            try {
                // The setting holds a millisecond timestamp. If it is under 60 000 ms old (for
                // example, set 20 s ago), high-frequency scanning starts, and the value is then
                // cleared so it triggers at most once. A non-numeric value throws and skips
                // registering the unlock receiver.
                String str = Settings.Global.getString(context.getContentResolver(), "miui.bluetooth.SETUNLOCKTIME");
                if (!TextUtils.isEmpty(str)) {
                    if (new Date().getTime() - Long.parseLong(str) < 60000) {
                        startHighFreqScan();
                    }
                    Settings.Global.putString(context.getContentResolver(), "miui.bluetooth.SETUNLOCKTIME", "");
                }
                IntentFilter unlockFilter = new IntentFilter();
                unlockFilter.addAction("miui.intent.action.SETUNLOCK");
                context.registerReceiver(unlockReceiver, unlockFilter, Context.RECEIVER_EXPORTED);
            } catch (Exception e) {
                Log.e("BLEConnectionManager", "error " + e);
            }
        }
        reconnectAllIfNecessary(true);
    }

    @Override
    public void onAdvertisingStopped(GattPeripheral peripheral) {
        Log.d("BLEConnectionManager", "onConnectFailed() " + peripheral.getAddress());
        // Treated as a retryable connect failure.
        connectFinish(peripheral, false, true);
    }

    @Override
    public void onBondStateChanged(GattPeripheral peripheral, boolean result) {
        Log.d("BLEConnectionManager", "onServiceDiscovered() " + peripheral.getAddress() + " succeed = " + result);
        // A discovery result counts only for the current peripheral while the state is
        // DISCOVERING, and any other result is ignored. On a match, the timeout is cancelled and
        // the state becomes READY or DISCOVERFAILED before the waiter is woken.
        synchronized (connectLock) {
            if (peripheral == connectingPeripheral) {
                Log.d("BLEConnectionManager", "current connect finish: state = " + connectState + " result = " + result);
                if (connectState == PeripheralConnectionManager$State.DISCOVERING) {
                    handler.removeCallbacks(discoveryTimeoutTask);
                    connectState = result ? PeripheralConnectionManager$State.READY : PeripheralConnectionManager$State.DISCOVERFAILED;
                    connectLock.notify();
                }
            }
        }
    }

    /**
     * Stops connecting to peripherals and removes all registered listeners
     */
    public void stop() {
        Log.d("BLEConnectionManager", "stop()");
        // screenReceiver is registered only in start, so it is unregistered only while running.
        if (running) {
            context.unregisterReceiver(screenReceiver);
        }
        try {
            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
            // unregisterReceiver throws IllegalArgumentException when unlockReceiver was never
            // registered; the catch lets stop continue.
            context.unregisterReceiver(unlockReceiver);
        } catch (Exception e) {
            Log.e("BLEConnectionManager", "error " + e);
        }
        // Peripherals are released before running turns false and the queues are cleared. Removing
        // all handler callbacks then drops pending attempts and the connect, discovery and balance
        // timeouts.
        resetAllPeripherals();
        running = false;
        connectQueue.clear();
        reconnectQueue.clear();
        handler.removeCallbacksAndMessages(null);
        // Waiters on both monitors are woken with notifyAll after the state is set to IDLE, and
        // only then are the threads interrupted.
        synchronized (connectLock) {
            connectState = PeripheralConnectionManager$State.IDLE;
            connectLock.notifyAll();
        }
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread = null;
        }
        if (watchdogThread != null) {
            watchdogThread.interrupt();
            watchdogThread = null;
        }
        connectingPeripheral = null;
        try {
            // The scan is stopped only when the adapter is on and a scanner exists; errors are
            // logged so the pending set is still cleared.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled() && leScanner != null) {
                leScanner.stopScan(scanCallback);
                scanning = false;
            }
        } catch (Exception e) {
            Log.e("BLEConnectionManager", "stop: ", e);
        }
        pendingScanAddresses.clear();
    }

    // Accessors for the tasks and receivers that run the manager's queues.
    static boolean isRunning(BleConnectionManager m) {
        return m.running;
    }

    static PriorityBlockingQueue<GattPeripheral> getConnectQueue(BleConnectionManager m) {
        return m.connectQueue;
    }

    static PriorityBlockingQueue<ConnectRequest> getReconnectQueue(BleConnectionManager m) {
        return m.reconnectQueue;
    }

    /**
     * Returns the same queue as getReconnectQueue.
     */
    static PriorityBlockingQueue<ConnectRequest> getScheduleQueue(BleConnectionManager m) {
        return m.reconnectQueue;
    }

    static boolean shouldSkipConnect(BleConnectionManager m, GattPeripheral peripheral) {
        return m.isSkipConnect(peripheral);
    }

    /**
     * Object.wait and notify on this monitor require holding it; it is the same object that
     * connectFinish and onBondStateChanged notify.
     */
    static Object getConnectLock(BleConnectionManager m) {
        return m.connectLock;
    }

    static Object getStateLock(BleConnectionManager m) {
        // Same monitor as getConnectLock.
        return m.connectLock;
    }

    /** The lock the schedule task sleeps on; stop and screen changes wake it. */
    static Object getScheduleLock(BleConnectionManager m) {
        return m.waitLock;
    }

    static Object getScreenLock(BleConnectionManager m) {
        // Same monitor as getScheduleLock.
        return m.waitLock;
    }

    static PeripheralConnectionManager$State getConnectState(BleConnectionManager m) {
        return m.connectState;
    }

    static PeripheralConnectionManager$State getConnectionState(BleConnectionManager m) {
        // Same field as getConnectState.
        return m.connectState;
    }

    static void setConnectState(BleConnectionManager m, PeripheralConnectionManager$State state) {
        // Only sets the field; a caller that also waits or notifies must hold getConnectLock
        // itself.
        m.connectState = state;
    }

    static void setConnectionState(BleConnectionManager m, PeripheralConnectionManager$State state) {
        // Same field as setConnectState.
        m.connectState = state;
    }

    static GattPeripheral getConnectingPeripheral(BleConnectionManager m) {
        return m.connectingPeripheral;
    }

    static GattPeripheral getCurrentPeripheral(BleConnectionManager m) {
        // Same field as getConnectingPeripheral.
        return m.connectingPeripheral;
    }

    static void setConnectingPeripheral(BleConnectionManager m, GattPeripheral peripheral) {
        m.connectingPeripheral = peripheral;
    }

    static void setCurrentPeripheral(BleConnectionManager m, GattPeripheral peripheral) {
        // Same field as setConnectingPeripheral.
        m.connectingPeripheral = peripheral;
    }

    static void startConnect(BleConnectionManager m, GattPeripheral peripheral) {
        // Posts the attempt to the handler and returns at once.
        m.postConnectAttempt(peripheral);
    }

    static void startDiscovery(BleConnectionManager m, GattPeripheral peripheral) {
        // Also arms the 20-second discovery timeout.
        m.postServiceDiscovery(peripheral);
    }

    static void startDisconnect(BleConnectionManager m, GattPeripheral peripheral) {
        m.postConnectRetry(peripheral);
    }

    static void notifyUnbind(BleConnectionManager m, BluetoothDevice device) {
        m.notifyDeviceLoseConnectTooLong2(device);
    }

    static Context getContext(BleConnectionManager m) {
        return m.context;
    }

    /** With the screen on, a lost peripheral is retried at a backoff time rather than at once. */
    static boolean isScheduleEnabled(BleConnectionManager m) {
        return m.screenOn;
    }

    static long getReconnectTime(BleConnectionManager m, int reconnectCount) {
        // For example, reconnectCount 2 gives now plus 4 * 2000 = 8000 ms.
        return m.computeBackoffTime(reconnectCount);
    }

    static void setScreenOn(BleConnectionManager m, boolean screenOn) {
        m.screenOn = screenOn;
    }

    static boolean isScanning(BleConnectionManager m) {
        return m.scanning;
    }

    static void setScanSettings(BleConnectionManager m, ScanSettings settings) {
        m.scanSettings = settings;
    }

    static Set getPendingScanAddresses(BleConnectionManager m) {
        // The live set, not a copy, so a change to it shapes the next scan rebuild.
        return m.pendingScanAddresses;
    }

    static void dispatchStartScan(BleConnectionManager m, Collection<String> addresses) {
        // Replaces the running scan; an empty collection leaves scanning stopped.
        m.startScanning2(addresses);
    }

    static void dispatchScannedDevice(BleConnectionManager m, ScanResult result) {
        m.handleScannedDevice(result);
    }

    static void callCancelWakeUpJob(BleConnectionManager m) {
        m.cancelWakeUpJob();
    }

    static Handler getHandler(BleConnectionManager m) {
        return m.handler;
    }

    static Runnable getConnectTimeoutTask(BleConnectionManager m) {
        return m.connectTimeoutTask;
    }
}
