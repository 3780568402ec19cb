/*
 * Keeps a single registry of GATT peripherals keyed by address and coordinates their connection
 * attempts through a priority queue. Callers get peripherals from getPeripheral, which makes this
 * manager their listener, and ask for connections with requireConnect. start() records the screen
 * state, starts two worker threads and a screen receiver, then queues every disconnected
 * peripheral. Connect, discovery and disconnect work is posted to a Handler together with timeout
 * runnables. The listener callbacks report results for the peripheral in progress by setting
 * mState under mConnectLock and notifying the waiter. After three failed attempts with the screen
 * off, nothing more is queued and a ten-minute alarm sends a reconnect intent to the service.
 */
package com.android.bluetooth.ble;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.android.bluetooth.ble.app.ConnectionStateReporter;
import com.android.bluetooth.ble.app.MiuiBleAppAlertActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public class PeripheralConnectionManager implements GattPeripheralListener {
    /**
     * Action string of the alarm intent built by createReconnectIntent, derived from the class
     * name so it is unique to this class.
     */
    static final String RECONNECTION_ACTION = PeripheralConnectionManager.class.getCanonicalName() + ".RECONNECTION";
    private static PeripheralConnectionManager sInstance = null;
    /**
     * Peripherals waiting to connect, ordered by PeripheralPriorityComparator; requireConnect and
     * reconnectAllIfNecessary skip peripherals already present, so duplicates are avoided.
     */
    PriorityBlockingQueue mConnectQueue;
    private Context mContext;
    private HashMap mPeripherals = new HashMap();
    private Thread mReconnectThread = null;
    private Thread mConnectThread = null;
    /**
     * Holds RetryRequest entries in their natural order; removePeripheral purges entries whose
     * device matches the removed address.
     */
    PriorityBlockingQueue mRetryQueue;
    Handler mHandler;
    /**
     * Guards mState and the hand-off with the connect thread; onConnectResult and
     * onServiceDiscovered notify it once a result is known.
     */
    final Object mConnectLock = new Object();
    final Object mDiscoverLock = new Object();
    /**
     * The peripheral whose connect or discovery is awaited; callbacks for any other peripheral do
     * not touch mState.
     */
    volatile GattPeripheral mCurrentPeripheral = null;
    volatile boolean mRunning = false;
    /**
     * Read from PowerManager in start(); requireConnect limits retries only while this is false.
     */
    volatile boolean mScreenOn = false;
    PeripheralConnectionManager$State mState = PeripheralConnectionManager$State.IDLE;
    Runnable mConnectTimeoutRunnable = new ConnectTimeoutRunnable(this);
    private Runnable mDiscoverTimeoutRunnable = new DiscoverTimeoutRunnable(this);
    private Runnable mReconnectRunnable = new ReconnectRunnable(this);
    private Runnable mConnectRunnable = new ConnectRunnable(this);
    private BroadcastReceiver mScreenReceiver = new ScreenStateReceiver(this);

    private PeripheralConnectionManager(Context context) {
        super();
        this.mContext = context.getApplicationContext();
        // Handler tied to the looper of the thread that builds the singleton; all posted connect,
        // discovery and timeout work runs there.
        this.mHandler = new Handler();
        // Initial capacity 20 only sizes the heap; the queue grows as needed.
        this.mConnectQueue = new PriorityBlockingQueue(20, new PeripheralPriorityComparator(this));
        this.mRetryQueue = new PriorityBlockingQueue();
    }

    /**
     * Created lazily on first call; the context passed to later calls is ignored, and only its
     * application context is ever kept.
     */
    public static PeripheralConnectionManager getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new PeripheralConnectionManager(context);
        }

        return sInstance;
    }

    /**
     * Forwards to the private showLoseConnectionNotification.
     */
    static void access$500(PeripheralConnectionManager manager, BluetoothDevice device) {
        manager.showLoseConnectionNotification(device);
    }

    /**
     * Forwards to the private disconnectPeripheral.
     */
    static void access$1100(PeripheralConnectionManager manager, GattPeripheral peripheral) {
        manager.disconnectPeripheral(peripheral);
    }

    @SuppressWarnings("deprecation")
	private void showLoseConnectionNotification(BluetoothDevice device) {
        if(device != null) {
            // The notification id comes from the device address and is truncated to int below, so
            // repeated losses of one device replace the same notification.
            long notificationId = BleUtils.addressToLong(device.getAddress());
            String deviceName = BleUtils.getDeviceName(device);
            Intent intent = new Intent(this.mContext, MiuiBleAppAlertActivity.class);
            intent.setAction("com.android.bluetooth.ble.UNBIND_DEVICE");
            intent.putExtra("device", device);
            // 134217728 is FLAG_UPDATE_CURRENT, so an existing PendingIntent keeps its identity
            // but gets this intent's device extra.
            PendingIntent contentIntent = PendingIntent.getActivity(this.mContext, 0, intent, 134217728);
            // setDefaults(-1) turns on the default sound, vibration and lights; auto-cancel
            // removes the notification when tapped.
            Notification notification = new Notification.Builder(this.mContext).setContentTitle(this.mContext.getString(com.xiaomi.bluetooth.R.string.notify_device_lose_connection_title, new Object[]{deviceName})).setContentText(this.mContext.getString(com.xiaomi.bluetooth.R.string.notify_device_lose_connection_text, new Object[]{deviceName})).setSmallIcon(com.xiaomi.bluetooth.R.drawable.ic_ble_unknown).setContentIntent(contentIntent).setAutoCancel(true).setDefaults(-1).build();
            ((NotificationManager)this.mContext.getSystemService("notification")).notify(((int)notificationId), notification);
        }
    }

    // Quadratic backoff: 2 seconds times the square of the attempt number
    final long getRetryTime(int attempt) {
        // Returns an absolute wall-clock time, e.g. attempt 3 gives now + 3*3*2000 = now + 18000
        // ms.
        return System.currentTimeMillis() + attempt * attempt * 2000;
    }

    public void requireConnect(GattPeripheral peripheral) {
        // A peripheral already queued is not queued again, whatever its retry count.
        if(this.mConnectQueue.contains(peripheral)) {
            return;
        }

        if(this.mScreenOn) {
            this.mConnectQueue.put(peripheral);
            Log.d("BLEConnectionManager", "requireConnect() " + peripheral.getDeviceAddress());
        }
        else if(peripheral.getConnectRetryCount() < 3) {
            this.mConnectQueue.put(peripheral);
            Log.d("BLEConnectionManager", "requireConnect() " + peripheral.getDeviceAddress());
        }
        else {
            // With the screen off, give up after a few attempts and retry later from an alarm
            if(this.mConnectQueue.isEmpty()) {
                this.scheduleNextWakeUp();
            }

            Log.d("BLEConnectionManager", "try connect enough times, don\'t try any more");
        }
    }

    final void startServiceDiscovery(GattPeripheral peripheral) {
        // Discovery starts on the handler thread, and the 20-second timeout is armed at the same
        // time; onServiceDiscovered cancels it when a result arrives in time.
        ServiceDiscoveryRunnable task = new ServiceDiscoveryRunnable(this, peripheral);
        this.mHandler.post(task);
        this.mHandler.postDelayed(this.mDiscoverTimeoutRunnable, 20000L);
    }

    final void connectPeripheral(GattPeripheral peripheral) {
        ConnectPeripheralRunnable task = new ConnectPeripheralRunnable(this, peripheral);
        this.mHandler.post(task);
    }

    private void disconnectPeripheral(GattPeripheral peripheral) {
        DisconnectPeripheralRunnable task = new DisconnectPeripheralRunnable(this, peripheral);
        this.mHandler.post(task);
    }

    @SuppressWarnings("deprecation")
	public void start() {
        // Setup runs only once per start/stop cycle, so repeated calls do not start more threads
        // or register the receiver twice.
        if(!this.mRunning) {
            this.mScreenOn = ((PowerManager)this.mContext.getSystemService("power")).isScreenOn();
            this.mRunning = true;
            this.mReconnectThread = new Thread(this.mReconnectRunnable);
            this.mReconnectThread.start();
            this.mConnectThread = new Thread(this.mConnectRunnable);
            this.mConnectThread.start();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            this.mContext.registerReceiver(this.mScreenReceiver, filter);
        }

        // Runs even when already running, so every call to start() resets all retry counts and
        // rebuilds the connect queue.
        this.reconnectAllIfNecessary(true);
    }

    /**
     * Rebuilds the queue from the registry: it is cleared first, then each peripheral that is not
     * connected is added once; with resetRetries true their retry counts go back to zero, lifting
     * the screen-off limit. Does nothing before start().
     */
    void reconnectAllIfNecessary(boolean resetRetries) {
        Log.d("BLEConnectionManager", "reconnectAllIfNecessary()");
        if(!this.mRunning) {
            Log.e("BLEConnectionManager", "Manager not running yet!");
            return;
        }

        this.mConnectQueue.clear();
        HashMap peripherals = this.mPeripherals;
        synchronized(peripherals) {
            Iterator iterator = this.mPeripherals.values().iterator();
            while(true) {
                if(!iterator.hasNext()) {
                    break;
                }

                Object peripheral = iterator.next();
                if(resetRetries) {
                    ((GattPeripheral)peripheral).resetConnectRetryCount();
                }

                if(((GattPeripheral)peripheral).isConnected()) {
                    continue;
                }

                if(this.mConnectQueue.contains(((GattPeripheral)peripheral))) {
                    continue;
                }

                this.mConnectQueue.put(((GattPeripheral)peripheral));
            }
        }
    }

    public void stop() {
        // The receiver is registered only by start(), and unregistering one that was never
        // registered throws, so this is skipped when not running.
        if(this.mRunning) {
            this.mContext.unregisterReceiver(this.mScreenReceiver);
        }

        this.mRunning = false;
        this.mConnectQueue.clear();
        this.mRetryQueue.clear();
        // Drops any pending connect, discovery and disconnect tasks and all timeout runnables.
        this.mHandler.removeCallbacksAndMessages(null);
        Object lock = this.mConnectLock;
        // Resetting the state and waking every waiter lets threads blocked on either lock wake
        // before they are interrupted below.
        synchronized(lock) {
            this.mState = PeripheralConnectionManager$State.IDLE;
            this.mConnectLock.notifyAll();
        }

        lock = this.mDiscoverLock;
        synchronized(lock) {
            this.mDiscoverLock.notifyAll();
        }

        if(this.mReconnectThread != null) {
            this.mReconnectThread.interrupt();
            this.mReconnectThread = null;
        }

        if(this.mConnectThread != null) {
            this.mConnectThread.interrupt();
            this.mConnectThread = null;
        }

        // All peripherals are dropped, so after a later start() callers must register them again
        // through getPeripheral.
        this.mPeripherals.clear();
    }

    public GattPeripheral getPeripheral(String address) {
        GattPeripheral peripheral;
        HashMap peripherals = this.mPeripherals;
        synchronized(peripherals) {
            // Returns the existing instance for the address, or creates one, sets this manager as
            // its listener and stores it; the lock keeps two callers from creating two instances.
            peripheral = (GattPeripheral)this.mPeripherals.get(address);
            if(peripheral == null) {
                peripheral = new GattPeripheral(this.mContext, address);
                peripheral.setListener(this);
                this.mPeripherals.put(address, peripheral);
            }

            return peripheral;
        }
    }

    public void removePeripheral(String address) {
        HashMap peripherals = this.mPeripherals;
        synchronized(peripherals) {
            // Unknown addresses return quietly; a known one is also removed from the connect queue
            // and from every pending RetryRequest for it.
            GattPeripheral peripheral = (GattPeripheral)this.mPeripherals.remove(address);
            if(peripheral == null) {
                return;
            }

            this.mConnectQueue.remove(((Object)peripheral));
            Iterator iterator = this.mRetryQueue.iterator();
            while(iterator.hasNext()) {
                if(((RetryRequest)iterator.next()).device.equals(address)) {
                    iterator.remove();
                }
            }
        }
    }

    public List getConnectedDevices() {
        HashMap peripherals = this.mPeripherals;
        synchronized(peripherals) {
            // Builds a new list on each call, holding only peripherals that report connected at
            // that moment.
            ArrayList devices = new ArrayList();
            Iterator iterator = this.mPeripherals.values().iterator();
            while(true) {
                if(!iterator.hasNext()) {
                    break;
                }

                Object peripheral = iterator.next();
                BluetoothDevice device = ((GattPeripheral)peripheral).getDevice();
                if(!((GattPeripheral)peripheral).isConnected()) {
                    continue;
                }

                devices.add(device);
            }

            return devices;
        }
    }

    private void onConnectResult(GattPeripheral peripheral, boolean success) {
        Object lock = this.mConnectLock;
        synchronized(lock) {
            // A result for a peripheral other than the current one does not change state; if it is
            // a failure or disconnect, the peripheral is queued again through requireConnect's
            // retry rules.
            if(peripheral != this.mCurrentPeripheral) {
                if(!success) {
                    this.requireConnect(peripheral);
                }
            }
            else {
                // The connect timeout is cancelled before the state changes, so it cannot also
                // fire for this attempt.
                this.mHandler.removeCallbacks(this.mConnectTimeoutRunnable);
                Log.d("BLEConnectionManager", "current connect finish: state = " + this.mState + " result = " + success);
                this.mState = success ? PeripheralConnectionManager$State.CONNECTED : PeripheralConnectionManager$State.CONNECTFAILED;
                // notify wakes a single thread waiting on mConnectLock, which then reads the new
                // state.
                this.mConnectLock.notify();
            }

        }
    }

    @Override
    public void onConnected(GattPeripheral peripheral) {
        Log.d("BLEConnectionManager", "onConnected() " + peripheral.getDeviceAddress());
        // Reports a connected state for this address before the connect result is handled.
        ConnectionStateReporter.reportConnectionState(0, 0, 0, true, peripheral.getDeviceAddress());
        this.onConnectResult(peripheral, true);
    }

    @Override
    public void onDisconnected(GattPeripheral peripheral) {
        Log.d("BLEConnectionManager", "onDisconnected() " + peripheral.getDeviceAddress());
        ConnectionStateReporter.reportConnectionState(0, 0, 0, false, peripheral.getDeviceAddress());
        // A disconnect counts as a failed result, so a non-current peripheral that drops is put
        // back in the connect queue.
        this.onConnectResult(peripheral, false);
    }

    @Override
    public void onConnectFailed(GattPeripheral peripheral) {
        Log.d("BLEConnectionManager", "onConnectFailed() " + peripheral.getDeviceAddress());
        this.onConnectResult(peripheral, false);
    }

    @Override
    public void onServiceDiscovered(GattPeripheral peripheral, boolean success) {
        Log.d("BLEConnectionManager", "onServiceDiscovered() " + peripheral.getDeviceAddress() + " succeed = " + success);
        Object lock = this.mConnectLock;
        synchronized(lock) {
            if(peripheral != this.mCurrentPeripheral) {
                return;
            }

            Log.d("BLEConnectionManager", "current connect finish: state = " + this.mState + " result = " + success);
            // Results that arrive after the state has left DISCOVERING, such as after stop() reset
            // it to IDLE, are ignored.
            if(this.mState != PeripheralConnectionManager$State.DISCOVERING) {
                return;
            }

            this.mHandler.removeCallbacks(this.mDiscoverTimeoutRunnable);
            // Success moves to READY, failure to DISCOVERFAILED; either way the waiter is woken.
            this.mState = success ? PeripheralConnectionManager$State.READY : PeripheralConnectionManager$State.DISCOVERFAILED;
            this.mConnectLock.notify();
        }
    }

    protected PendingIntent createReconnectIntent() {
        Intent intent = new Intent(this.mContext, BluetoothMiBleService.class);
        intent.setAction(RECONNECTION_ACTION);
        // Request code 0 and flags 0 with a fixed component and action give an equal PendingIntent
        // on every call, so cancelRetryAlarm and scheduleNextWakeUp affect the same alarm.
        return PendingIntent.getService(this.mContext, 0, intent, 0);
    }

    final void cancelRetryAlarm() {
        PendingIntent intent = this.createReconnectIntent();
        ((AlarmManager)this.mContext.getSystemService("alarm")).cancel(intent);
    }

    private void scheduleNextWakeUp() {
        PendingIntent intent = this.createReconnectIntent();
        AlarmManager alarmManager = (AlarmManager)this.mContext.getSystemService("alarm");
        alarmManager.cancel(intent);
        // 600000 ms is ten minutes; type 0 is RTC_WAKEUP, so the alarm uses wall-clock time and
        // wakes the device.
        long triggerAt = System.currentTimeMillis() + 600000;
        alarmManager.set(0, triggerAt, intent);
        Log.d("BLEConnectionManager", "scheduleNextWakeUpToRetryConnect at " + new Date(triggerAt).toLocaleString());
    }
}
