/*
 * Decides whether to send an offline-find advertisement and runs it. refreshBroadcast combines the
 * cloud setting, the adapter state, two network flags and the stored EIDs into a start or stop
 * message for the private handler thread. The EIDs, the period length and the save time live in
 * the offline_find preferences, and broadcastData picks one EID from them by elapsed time. Each
 * start arms an exact alarm one period ahead so advertising is rebuilt with the next EID. The
 * static dispatch and get/set methods are how other classes reach the private state and steps.
 */
package app.bridenex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.bluetooth.finder.Eid;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;

/**
 * Offline find: while the phone has neither Wi-Fi nor cellular data, it advertises its current
 * ephemeral id (EID, handed in by the find-device app through BrideNexHelper.saveEids) so that
 * other phones can report where it is. The EID in use changes every broadcast period (an alarm
 * sends the offline-find broadcast); at shutdown the EIDs go to the finder HAL (StateReceiver).
 */
public class BrideNexBroadcastManager {
    private static final String TAG = "BrideNexBroadcastManager";
    /**
     * The alarm and the receiver filter use the same action, so the alarm's broadcast matches the
     * filter registered in the constructor.
     */
    private static final String ACTION_OFFLINE_FIND_BROADCAST = "com.xiaomi.bluetooth.ble.offline.find.broadcast";
    private static final String SP_OFFLINE_FIND = "offline_find";
    /** Cloud switches written by MiuiCloudControl, and the user's switch for sending while powered off. */
    private static final String NO_NETWORK_BROADCAST = "OFFLINE_FIND_NO_NETWORK_BROADCAST";
    private static final String POWEROFF_BROADCAST = "OFFLINE_FIND_POWEROFF_BROADCAST";
    private static final String POWEROFF_SEND = "need_receive_offline_find_broadcast";
    /**
     * 15 × 60 × 1000 = 900000 ms, used when no positive off_frequency is stored.
     */
    private static final long DEFAULT_FREQUENCY = 15L * 60L * 1000L;
    /** Service data UUID 0xFD2D and the header before the 20-byte EID (as in the finder's fmd_header). */
    private static final ParcelUuid SERVICE_UUID = ParcelUuid.fromString("0000fd2d-0000-1000-8000-00805f9b34fb");
    /**
     * Copied in front of the EID, so with a 20-byte EID the service data is 7 + 20 = 27 bytes.
     */
    private static final byte[] EID_HEADER = {0x02, 0x02, 0x18, 0x00, 0x00, 0x00, 0x00};
    private static final int MSG_START_ADVERTISING = 1;
    private static final int MSG_STOP_ADVERTISING = 2;
    private static final int MSG_BT_ADAPTER_STATE = 3;

    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private final AdvertisingCallback mAdvertisingCallback;
    private final BluetoothFinder mShutDownFinder;
    /**
     * Set by startAdvertising and cleared by stopAdvertising. It gates stopAdvertisingSet, so a
     * stop with no earlier start makes no call to the advertiser.
     */
    private boolean mAdvertising = false;
    /**
     * Volatile because the setters and refreshBroadcast can run on different threads. Both flags
     * start false, so the phone counts as offline until a setter marks a network as up.
     */
    private volatile boolean mWifiAvailable = false;
    private volatile boolean mCellularAvailable = false;

    public BrideNexBroadcastManager(Context context) {
        mContext = context;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // A dedicated thread: messages sent to mHandler are queued on its looper and handled one
        // at a time.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new MessageHandler(thread.getLooper(), this);
        mAdvertisingCallback = new AdvertisingCallback(this);
        // Opened once here and kept for the manager's lifetime; getSession hands it out.
        mShutDownFinder = BluetoothFinder.open();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_OFFLINE_FIND_BROADCAST);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Exported because ACTION_SHUTDOWN and ACTION_STATE_CHANGED come from the system;
        // alarmIntent makes the alarm's intent explicit to this package.
        context.registerReceiver(new StateReceiver(this), filter, Context.RECEIVER_EXPORTED);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        if (cm != null) {
            // One request per transport, so Wi-Fi and cellular availability are tracked in
            // separate flags.
            cm.registerNetworkCallback(new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), new WifiNetworkCallback(this));
            cm.registerNetworkCallback(new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build(), new CellularNetworkCallback(this));
        }
        SettingObserver observer = new SettingObserver(this, mHandler);
        // Only the no-network switch is observed, with false meaning descendant URIs are not
        // watched. The power-off switches are read on demand through their getters.
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(NO_NETWORK_BROADCAST), false, observer);
        // The first decision is taken with both network flags still false.
        refreshBroadcast();
    }

    /** New EIDs were saved: the broadcast starts over with them. */
    public void onEidsUpdated() {
        Log.d(TAG, "onEidsUpdated");
        // Cancelled first so no alarm from the old EIDs stays pending, even when the refresh ends
        // in a stop.
        cancelAlarm();
        refreshBroadcast();
    }

    /** Advertises while the cloud allows it, Bluetooth is on, there is no network and EIDs are stored; else stops. */
    void refreshBroadcast() {
        // An unset setting reads as 0, so nothing is broadcast until the switch is written as 1.
        boolean allowed = Settings.Global.getInt(mContext.getContentResolver(), NO_NETWORK_BROADCAST, 0) == 1;
        // loadEids comes last, so the preferences are read only when every cheaper condition
        // holds.
        boolean start = allowed && mAdapter != null && mAdapter.isEnabled() && !mWifiAvailable && !mCellularAvailable
                && loadEids() != null;
        Log.d(TAG, "refreshBroadcast: " + start + " allowed " + allowed + " wifi " + mWifiAvailable
                + " cellular " + mCellularAvailable);
        // Only posts the decision; the advertiser work happens later on the handler thread, so
        // callers such as callbacks and observers do not wait on it.
        mHandler.sendEmptyMessage(start ? MSG_START_ADVERTISING : MSG_STOP_ADVERTISING);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(SP_OFFLINE_FIND, 0);
    }

    private Eid[] loadEids() {
        SharedPreferences sp = prefs();
        // These keys must match the writer: eids_size, then "eids " plus the index, with a space.
        int size = sp.getInt("eids_size", 0);
        if (size <= 0) {
            return null;
        }
        Eid[] eids = new Eid[size];
        for (int i = 0; i < size; i++) {
            String hex = sp.getString("eids " + i, null);
            if (hex == null) {
                // One missing entry voids the whole set, and the null return makes
                // refreshBroadcast choose stop.
                return null;
            }
            eids[i] = new Eid();
            eids[i].bytes = BleUtils.hexStringToBytes(hex);
        }
        return eids;
    }

    private long broadcastFrequency() {
        long frequency = prefs().getLong("off_frequency", DEFAULT_FREQUENCY);
        // Zero or negative values fall back to the default, which also keeps broadcastData from
        // dividing by zero.
        return frequency > 0 ? frequency : DEFAULT_FREQUENCY;
    }

    /** The EID of the current period, counted from the time the EIDs were saved. */
    private AdvertiseData broadcastData() {
        Eid[] eids = loadEids();
        if (eids == null) {
            return null;
        }
        // Clamped to 0 when the clock is behind the save time. A missing save time reads as 0, so
        // elapsed becomes the full wall-clock time.
        long elapsed = Math.max(0L, System.currentTimeMillis() - prefs().getLong("save_eids_time", 0L));
        // The period index modulo the EID count, wrapping round. With 900000 ms periods and 4
        // EIDs, 3000000 ms elapsed gives period 3 and index 3, while 3600000 ms gives period 4 and
        // index 0.
        byte[] eid = eids[(int) ((elapsed / broadcastFrequency()) % eids.length)].bytes;
        byte[] data = new byte[EID_HEADER.length + eid.length];
        System.arraycopy(EID_HEADER, 0, data, 0, EID_HEADER.length);
        System.arraycopy(eid, 0, data, EID_HEADER.length, eid.length);
        return new AdvertiseData.Builder().addServiceData(SERVICE_UUID, data).build();
    }

    private void startAdvertising(AdvertiseData data) {
        // The advertiser is null while Bluetooth is off, and data is null without EIDs; in either
        // case the method returns before the flag or the alarm is touched.
        BluetoothLeAdvertiser advertiser = mAdapter.getBluetoothLeAdvertiser();
        if (data == null || advertiser == null) {
            Log.d(TAG, "startAdvertising: nothing to send or no advertiser");
            return;
        }
        // Any running set is stopped first because the same callback object is reused for every
        // start.
        stopAdvertising();
        // Legacy, non-connectable and non-scannable: a plain beacon whose advertising data is
        // limited to 31 bytes.
        AdvertisingSetParameters parameters = new AdvertisingSetParameters.Builder()
                .setLegacyMode(true).setConnectable(false).setScannable(false)
                .setInterval(AdvertisingSetParameters.INTERVAL_HIGH)
                .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_MEDIUM).build();
        advertiser.startAdvertisingSet(parameters, data, null, null, null, mAdvertisingCallback);
        // Set when the request is made, not when the callback reports a result.
        mAdvertising = true;
        // Each start re-arms the alarm one period ahead, and the same PendingIntent replaces any
        // alarm still pending.
        scheduleAlarm(broadcastFrequency());
    }

    private void stopAdvertising() {
        BluetoothLeAdvertiser advertiser = mAdapter.getBluetoothLeAdvertiser();
        if (mAdvertising && advertiser != null) {
            advertiser.stopAdvertisingSet(mAdvertisingCallback);
        }
        mAdvertising = false;
    }

    private PendingIntent alarmIntent() {
        Intent intent = new Intent(ACTION_OFFLINE_FIND_BROADCAST);
        // Explicit to this package, so only this app's receivers get the alarm.
        intent.setPackage(mContext.getPackageName());
        // Request code 0 and the same action give an equal PendingIntent every time, which is how
        // cancelAlarm matches the alarm that scheduleAlarm set.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void scheduleAlarm(long delay) {
        AlarmManager alarmManager = mContext.getSystemService(AlarmManager.class);
        // RTC_WAKEUP uses wall-clock time, the same base as save_eids_time, and AllowWhileIdle
        // lets the alarm fire during doze.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, alarmIntent());
    }

    private void cancelAlarm() {
        mContext.getSystemService(AlarmManager.class).cancel(alarmIntent());
    }

    /**
     * This and the static methods below take the manager as an argument, giving other classes
     * access to its private members and steps.
     */
    static String dispatchMsgName(BrideNexBroadcastManager manager, int what) {
        switch (what) {
            case MSG_START_ADVERTISING:
                return "MSG_START_ADVERTISING";
            case MSG_STOP_ADVERTISING:
                return "MSG_STOP_ADVERTISING";
            case MSG_BT_ADAPTER_STATE:
                return "MSG_BT_ADAPTER_STATE";
            default:
                return "UNKNOWN " + what;
        }
    }

    static String dispatchStatusName(BrideNexBroadcastManager manager, int status) {
        // 0 is ADVERTISE_SUCCESS in the advertising callbacks; any other code is logged as a
        // failure.
        return status == 0 ? "ADVERTISE_SUCCESS" : "ADVERTISE_FAILED(" + status + ")";
    }

    static AdvertiseData dispatchBroadcastData(BrideNexBroadcastManager manager) {
        return manager.broadcastData();
    }

    static void dispatchStartAdvertising(BrideNexBroadcastManager manager, AdvertiseData data) {
        manager.startAdvertising(data);
    }

    static void dispatchStopAdvertising(BrideNexBroadcastManager manager) {
        manager.stopAdvertising();
    }

    static void dispatchCancelAlarm(BrideNexBroadcastManager manager) {
        manager.cancelAlarm();
    }

    static Eid[] dispatchLoadEids(BrideNexBroadcastManager manager) {
        return manager.loadEids();
    }

    static long dispatchBroadcastFrequency(BrideNexBroadcastManager manager) {
        return manager.broadcastFrequency();
    }

    /**
     * Any observed settings change re-runs the whole start/stop decision.
     */
    static void dispatchSettingsChanged(BrideNexBroadcastManager manager, Uri uri) {
        Log.d(TAG, "settings changed: " + uri);
        manager.refreshBroadcast();
    }

    static BluetoothAdapter getBluetoothAdapter(BrideNexBroadcastManager manager) {
        return manager.mAdapter;
    }

    static Handler getHandler(BrideNexBroadcastManager manager) {
        return manager.mHandler;
    }

    static BluetoothFinder getSession(BrideNexBroadcastManager manager) {
        return manager.mShutDownFinder;
    }

    /**
     * The user's switch and the cloud's switch are separate settings, and both read as off while
     * unset.
     */
    static boolean getPowerOffSendEnabled(BrideNexBroadcastManager manager) {
        return Settings.Global.getInt(manager.mContext.getContentResolver(), POWEROFF_SEND, 0) == 1;
    }

    static boolean getPowerOffCloudEnabled(BrideNexBroadcastManager manager) {
        return Settings.Global.getInt(manager.mContext.getContentResolver(), POWEROFF_BROADCAST, 0) == 1;
    }

    static boolean getWifiAvailable(BrideNexBroadcastManager manager) {
        return manager.mWifiAvailable;
    }

    /**
     * The setters change only the flag; neither calls refreshBroadcast itself.
     */
    static void setWifiAvailable(BrideNexBroadcastManager manager, boolean available) {
        manager.mWifiAvailable = available;
    }

    static boolean getCellularAvailable(BrideNexBroadcastManager manager) {
        return manager.mCellularAvailable;
    }

    static void setCellularAvailable(BrideNexBroadcastManager manager, boolean available) {
        manager.mCellularAvailable = available;
    }
}
