/*
 * Drives one keyboard connection attempt, from attach and detach broadcasts through to an HID
 * connection, and reports connecting, success and failure through a permission-protected
 * broadcast. onCreate starts a HandlerThread, registers two KeyboardOobReceiver instances on its
 * handler and subscribes to LocalBluetoothManager events, so broadcast handling and queued
 * messages share one looper. Progress lives in shared fields: processingAddress (mirrored into a
 * secure setting), pendingDevice, userConfirmed and deviceAttached. These fields are read and
 * written both here and by OobMessageHandler. A queued message 103 is the attempt's timeout and
 * also serves as its "in progress" flag. onConnectDone clears the fields and removes that message,
 * which ends the attempt.
 */
package app.ble.oob;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.LocalBluetoothManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class KeyboardOobService extends Service implements BluetoothCallback {
    /**
     * Evaluated once at class load; it gates only the extra connect-path logs in doConnect.
     */
    private static final boolean debugLoggable = Log.isLoggable("MiuiKeyboardOobService", 2);
    /**
     * The device awaiting connection. doConnect refuses any device not equal to it, and it is
     * cleared once a connect is issued or the attempt ends.
     */
    BluetoothDevice pendingDevice;
    private BroadcastReceiver connectionReceiver;
    /**
     * Address from the most recent attach. It lets HID events for this device pass the first check
     * in onHidConnectionStateChanged even when it is not the processing device.
     */
    String lastAttachedAddress;
    private OobMessageHandler handler;

    private LocalBluetoothManager bluetoothManager;
    /**
     * Address of the keyboard currently being connected, or null when idle; the receivers drop
     * bond and HID events for any other address.
     */
    String processingAddress;
    private BroadcastReceiver attachReceiver;
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private HandlerThread handlerThread = null;
    BluetoothHidHost hidHost = null;
    /**
     * Set from the user's answer. It is reset when confirmation is requested, when a connect is
     * issued and in onConnectDone. doConnect proceeds for an unbonded device only while it is
     * true.
     */
    boolean userConfirmed = false;
    /**
     * Tracks attach versus detach, so a repeated attach or a repeated detach is ignored until the
     * opposite message arrives.
     */
    boolean deviceAttached = false;
    private BluetoothProfile.ServiceListener profileListener = new HidProfileListener2(this);
    Context context = this;

    void requestHidProfile() {
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // profile 4 is the HID host profile
                bluetoothAdapter.getProfileProxy(getApplicationContext(), profileListener, BluetoothProfile.HID_HOST);
            }
        } catch (Exception e) {
            Log.e("MiuiKeyboardOobService", "getProfileProxy error " + e);
        }
    }

    /**
     * Only two transitions act here. Going from bonding (11) to none (10) fails the attempt if the
     * device has one pending. Reaching bonded (12) clears the stored keyboard setting but leaves
     * processingAddress unchanged. Example: previous 11, new 10, address matches and the timeout
     * is queued, so onConnectFail broadcasts 3 and resets state.
     */
    void onBondStateChanged(BluetoothDevice device, int bond, int bondState) {
        switch (bondState) {
            case 10:
                if (bond == 11) {
                    if (isPendingConnectFor(device)) {
                        onConnectFail();
                        return;
                    }
                    return;
                }
                return;
            case 12:
                putSecureString("miui_bluetooth_store_keyboard_address", "");
                return;
            default:
                return;
        }
    }

    /**
     * For the processing device, state 1 broadcasts connecting and state 2 calls onConnectSuccess.
     * A drop from connecting straight to disconnected while an attempt is pending counts as a
     * failure.
     */
    void onHidConnectionStateChanged(BluetoothDevice device, int previousState, int state) {
        if (isProcessingDevice(device) || isLastAttachedDevice(device)) {
            if (isProcessingDevice(device)) {
                if (isConnectingState(state)) {
                    broadcastConnectionState(1);
                } else if (isConnectedState(state)) {
                    onConnectSuccess();
                }
            }
            if (isConnectingState(previousState) && isDisconnectedState(state) && isPendingConnectFor(device)) {
                onConnectFail();
            }
        }
    }

    /**
     * A rejection ends the attempt, and device is dereferenced only on acceptance. On acceptance
     * the device becomes both processing and pending. If the adapter is off it is switched on, and
     * the connect waits for the state-on message in OobMessageHandler; otherwise doConnect runs
     * now.
     */
    void handleUserConfirmation(boolean confirm, BluetoothDevice device) {
        Log.d("MiuiKeyboardOobService", "user confirm " + confirm + " " + device);
        userConfirmed = confirm;
        if (!confirm) {
            onConnectDone();
        } else {
            setProcessingAddress(device.getAddress());
            pendingDevice = device;
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            } else {
                doConnect(device);
            }
        }
    }

    private boolean isConnectedState(int state) {
        return state == 2;
    }

    private boolean isConnectingState(int state) {
        return state == 1;
    }

    /**
     * Any value other than 1, including a missing setting, counts as not provisioned.
     */
    static boolean isDeviceProvisioned(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0) == 1;
    }

    private boolean isDisconnectedState(int state) {
        return state == 0;
    }

    private boolean isLastAttachedDevice(BluetoothDevice device) {
        return device.getAddress().equals(lastAttachedAddress);
    }

    private boolean isProcessingDevice(BluetoothDevice device) {
        return device.getAddress().equals(processingAddress);
    }

    // A queued timeout message (103) marks a connection attempt in progress.
    boolean hasPendingConnect() {
        // Without a handler (before onCreate, or if its setup threw) no attempt can be pending.
        return handler != null && handler.hasMessages(103);
    }

    private boolean isPendingConnectFor(BluetoothDevice device) {
        // All three conditions are required, so events arriving while idle, or for another
        // address, never trigger a failure.
        return !TextUtils.isEmpty(processingAddress) && processingAddress.equals(device.getAddress()) && hasPendingConnect();
    }

    /**
     * Clears the processing address (and the secure setting), the confirmation flag and the
     * pending device, and removes the timeout so hasPendingConnect turns false.
     */
    private void onConnectDone() {
        Log.d("MiuiKeyboardOobService", "onConnectDone()");
        setProcessingAddress(null);
        userConfirmed = false;
        pendingDevice = null;
        removeMessage(103);
    }

    private void removeMessage(int msgWhat) {
        if (handler == null) {
            Log.d("MiuiKeyboardOobService", "removeMessage: mHandler is null.");
        } else {
            handler.removeMessages(msgWhat);
        }
    }

    private void sendMessage(int msgWhat, int arg1) {
        sendMessageDelayed(msgWhat, arg1, 0, null, 0);
    }

    private void sendDeviceMessage(int msgWhat, BluetoothDevice object) {
        sendDeviceMessageWithArgs(msgWhat, object, 0, 0);
    }

    private void sendDeviceMessageWithArgs(int msgWhat, BluetoothDevice obj, int arg1, int arg2) {
        sendMessageDelayed(msgWhat, arg1, arg2, obj, 0);
    }

    private void sendAddressMessage(int msgWhat, String obj) {
        sendMessageDelayed(msgWhat, 0, 0, obj, 0);
    }

    /**
     * Every send helper ends up here; with no handler the message is logged and dropped rather
     * than thrown.
     */
    private void sendMessageDelayed(int msgWhat, int arg1, int arg2, Object obj, long delay) {
        if (handler == null) {
            Log.d("MiuiKeyboardOobService", "sendMessageDelay: mHandler is null.");
        } else {
            handler.sendMessageDelayed(handler.obtainMessage(msgWhat, arg1, arg2, obj), delay);
        }
    }

    private void sendMessageAfter(int what, long time) {
        sendMessageDelayed(what, 0, 0, null, time);
    }

    private void putSecureString(String key, String str) {
        Log.w("MiuiKeyboardOobService", "setSecureData str: " + str);
        Settings.Secure.putString(getContentResolver(), key, str);
    }

    /**
     * Resets userConfirmed before asking, so an earlier acceptance cannot carry over. The request
     * goes to a single fixed package under the keyboard permission, and the answer returns as a
     * USER_CONFIRMATION_RESULT broadcast.
     */
    void requestUserConfirmation(BluetoothDevice device) {
        Log.d("MiuiKeyboardOobService", "startConfirmingRequest: " + device);
        userConfirmed = false;
        Intent intent = new Intent("com.xiaomi.bluetooth.action.keyboard.USER_CONFIRMATION_REQUEST");
        intent.setPackage("com.miui.securitycore");
        intent.putExtra("android.bluetooth.device.extra.DEVICE", device);
        sendBroadcast(intent, "com.xiaomi.bluetooth.permission.KEYBOARD_CONNECT");
    }

    /**
     * Cancels any ongoing scan, waits 10 ms, then starts a fresh one. An interrupt during the wait
     * restores the thread's interrupt flag, and discovery still starts.
     */
    void restartDiscovery() {
        if (bluetoothAdapter == null) {
            return;
        }
        bluetoothAdapter.cancelDiscovery();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Keeps the field and the secure setting in step; passing null clears both.
     */
    void setProcessingAddress(String address) {
        Log.d("MiuiKeyboardOobService", "updateProcessingAddress() called with: address = [" + address + "]");
        processingAddress = address;
        putSecureString("miui_bluetooth_store_keyboard_address", address);
    }

    /**
     * Sends the processing address with the given state; this class sends 1 for connecting, 2 for
     * success and 3 for failure.
     */
    private void broadcastConnectionState(int state) {
        Log.w("MiuiKeyboardOobService", "broadcastKeyboardState: " + processingAddress + " " + state);
        Intent intent = new Intent("com.xiaomi.bluetooth.action.keyboard.CONNECTION_STATE_CHANGED");
        intent.putExtra("com.xiaomi.bluetooth.keyboard.extra.ADDRESS", processingAddress);
        intent.putExtra("com.xiaomi.bluetooth.keyboard.extra.CONNECTION_STATE", state);
        sendBroadcast(intent, "com.xiaomi.bluetooth.permission.KEYBOARD_CONNECT");
    }

    /**
     * Uses the default adapter rather than the field. Nulling hidHost makes a repeat call a no-op.
     */
    void closeHidProxy() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && hidHost != null) {
                adapter.closeProfileProxy(BluetoothProfile.HID_HOST, hidHost);
                hidHost = null;
            }
        } catch (Exception e) {
            Log.e("MiuiKeyboardOobService", "closeProfileProxy error " + e);
        }
    }

    /**
     * The device must equal pendingDevice, and its address must equal processingAddress. An
     * unbonded device also needs userConfirmed. If the device is not yet cached, a timeout is
     * queued and discovery restarts. If it is already connected, the attempt ends. Otherwise a
     * connect is issued under a longer timeout.
     */
    void doConnect(BluetoothDevice device) {
        if (device == null
                || !device.equals(pendingDevice)
                || !device.getAddress().equals(processingAddress)
        ) {
            Log.w("MiuiKeyboardOobService", "mismatch processing device");
            return;
        }
        int bondState = device.getBondState();
        if (!userConfirmed && bondState != 12) {
            Log.w("MiuiKeyboardOobService", "do not Connect: user reject and NO bonded state");
            onConnectDone();
            return;
        }
        CachedBluetoothDevice cachedBluetoothDevice = findCachedDevice(device);
        Log.d("MiuiKeyboardOobService", "doConnect: " + device);
        if (cachedBluetoothDevice == null) {
            // Example: the keyboard is not cached yet, so a 20000 ms timeout is queued.
            // pendingDevice and userConfirmed stay set, so onDeviceAdded can post 104 and retry.
            // If the timeout fires first, onConnectFail broadcasts 3.
            sendMessageAfter(103, 20000);
            restartDiscovery();
            Log.d("MiuiKeyboardOobService", "cachedDevice is null, start discovery");
            return;
        }
        if (cachedBluetoothDevice.isConnected()) {
            Log.d("MiuiKeyboardOobService", "doConnect: already connected");
            onConnectDone();
            return;
        }
        // Cleared before connecting, so a later 104 message or adapter-on cannot start a second
        // connect for this attempt; doConnect would fail its pendingDevice check.
        userConfirmed = false;
        pendingDevice = null;
        // A bonded device with an HID proxy available is connected through the connection policy;
        // otherwise the cached device's connect is used.
        if (hidHost != null && bondState == 12) {
            if (debugLoggable) {
                Log.d("MiuiKeyboardOobService", "mHidHost connect");
            }
            // 100 allows the connection
            hidHost.setConnectionPolicy(device, 100);
        } else {
            if (debugLoggable) {
                Log.d("MiuiKeyboardOobService", "cachedDevice connect");
            }
            cachedBluetoothDevice.connect();
        }
        // Remove-then-send replaces any earlier 20 s timeout with a single 32 s timeout that HID
        // state changes must beat.
        removeMessage(103);
        sendMessageAfter(103, 32000);
    }

    private CachedBluetoothDevice findCachedDevice(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        return bluetoothManager.getCachedDeviceManager().findDevice(device);
    }

    public void onConnectFail() {
        Log.d("MiuiKeyboardOobService", "onConnectFail");
        broadcastConnectionState(3);
        onConnectDone();
    }

    /**
     * The guard keeps a connect event that arrives after the attempt ended (timed out or already
     * reported) from broadcasting success.
     */
    public void onConnectSuccess() {
        if (!hasPendingConnect()) {
            return;
        }
        Log.d("MiuiKeyboardOobService", "onConnectSuccess");
        broadcastConnectionState(2);
        onConnectDone();
    }

    /**
     * Uppercases first because checkBluetoothAddress accepts only uppercase hex digits. A valid
     * address goes to the handler thread as 101 for attach or 102 for detach; anything else is
     * logged.
     */
    void onDeviceAttached(String address, boolean attach) {
        if (address != null) {
            address = address.toUpperCase();
        }
        if (address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            if (bluetoothAdapter == null) {
                return;
            }
            sendAddressMessage(attach ? 101 : 102, address);
            return;
        }
        Log.e("MiuiKeyboardOobService", "onDeviceAttached: " + address + " is not a valid Bluetooth address");
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        try {
            writer.println("MiuiKeyboardOobService");
            writer.println();
            writer.println("isDeviceAttached: " + deviceAttached);
            writer.println("LastAttachedDevice : " + lastAttachedAddress);
            writer.println("ProcessingDevice : " + processingAddress);
            writer.println("PendingConnectDevice: " + pendingDevice);
            writer.println();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("MiuiKeyboardOobService", "onBind event");
        // Returning null means clients cannot bind; the service reacts only to broadcasts and
        // Bluetooth callbacks.
        return null;
    }

    @Override
    public void onBluetoothStateChanged(int bluetoothState) {
        // Posts to the handler thread, so adapter changes are handled in order with the other
        // messages.
        sendMessage(105, bluetoothState);
    }

    @Override
    public void onCreate() {
        // The handler must exist before the receivers are registered with it and before any send
        // helper runs. Passing it makes onReceive run on the handler thread. The attach receiver
        // requires senders to hold the keyboard permission; the connection receiver takes
        // Bluetooth broadcasts without one. A failure partway skips the later steps and is only
        // logged.
        super.onCreate();
        Log.d("MiuiKeyboardOobService", "onCreate event");
        try {
            handlerThread = new HandlerThread("BleOobHelperServiceHandler");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            handler = new OobMessageHandler(this, looper);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.xiaomi.bluetooth.action.KEYBOARD_ATTACH");
            intentFilter.addAction("com.xiaomi.bluetooth.action.keyboard.USER_CONFIRMATION_RESULT");
            attachReceiver = new KeyboardOobReceiver(this);
            registerReceiver(attachReceiver, intentFilter, "com.xiaomi.bluetooth.permission.KEYBOARD_CONNECT", handler, 2);
            connectionReceiver = new KeyboardOobReceiver(this);
            IntentFilter connectionIntent = new IntentFilter();
            connectionIntent.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
            connectionIntent.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            registerReceiver(connectionReceiver, connectionIntent, null, handler, 2);
            bluetoothManager = LocalBluetoothManager.getInstance(context, null);
            bluetoothManager.getEventManager().registerCallback(this);
            requestHidProfile();
        } catch (Exception e) {
            Log.e("MiuiKeyboardOobService", "onCreate error: ", e);
        }
    }

    @Override
    public void onDestroy() {
        // Drops queued messages, including the timeout, before quitting the thread. Receivers are
        // nulled after unregistering, so a repeat call does not unregister twice.
        Log.d("MiuiKeyboardOobService", "onDestroy event");
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (handlerThread != null) {
                handlerThread.quit();
            }
            if (attachReceiver != null) {
                unregisterReceiver(attachReceiver);
                attachReceiver = null;
            }
            if (connectionReceiver != null) {
                unregisterReceiver(connectionReceiver);
                connectionReceiver = null;
            }
            if (bluetoothManager != null) {
                bluetoothManager.getEventManager().unregisterCallback(this);
            }
            closeHidProxy();
            super.onDestroy();
        } catch (Exception e) {
            Log.e("MiuiKeyboardOobService", "onDestroy error: ", e);
        }
    }

    @Override
    public void onDeviceAdded(CachedBluetoothDevice cachedDevice) {
        // Only the pending device matters. Removing the timeout and posting 104 hands the retry to
        // the handler thread, where doConnect runs if the user confirmed.
        BluetoothDevice device = cachedDevice.getDevice();
        if (!device.equals(pendingDevice)) {
            return;
        }
        removeMessage(103);
        Log.d("MiuiKeyboardOobService", "keyboard device discovery");
        sendDeviceMessage(104, device);
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        Log.d("MiuiKeyboardOobService", "onStartCommand event");
        // START_STICKY asks the system to recreate the service after it is killed, which brings
        // the receivers back.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("MiuiKeyboardOobService", "onUnbind event");
        return super.onUnbind(intent);
    }
}
