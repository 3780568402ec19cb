/*
 * Runs a USB accessory firmware update as a state machine on one Looper thread: callers post
 * message codes 1 to 7, and handleMessage dispatches each one to a step. A check (code 1, or code
 * 7 with a device id in arg1) reads the attached device version, asks the update server for a
 * package and stores the first mirror URL in firmwareUrl. A start (code 2) downloads that file to
 * firmwarePath, schedules a PollTask and burns the file to the device. Completion (5), timeout (4)
 * or a broken connection (3) then stop polling, clear updating and report the outcome by
 * broadcast. A check must run before a start, because startOta uses the URL and version the check
 * leaves behind.
 */
package usb.ota;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.mihandle.usbhandle.MiuiUsbOTAHttpUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtaHandler extends Handler {
    /**
     * Version string found by the last check, or "-1" for a boot-mode device; null until a check
     * finds a device, and null again after a successful update.
     */
    private String deviceVersion;
    private String firmwarePath;
    /**
     * First mirror URL from the last successful query; startOta downloads from it and
     * handleOtaSuccess clears it.
     */
    private String firmwareUrl;
    /**
     * Non-null exactly while a PollTask is scheduled; startPolling refuses to start a second one
     * and stopPolling clears it.
     */
    private Runnable pollTask;
    /**
     * True from the start of startOta until success, timeout, a broken connection, or a failed
     * download or burn. It gates connect handling and isOtaDevice, and OtaManager reads it on
     * destroy.
     */
    boolean updating;
    /**
     * Held weakly so the handler does not keep the context alive; every use checks get() for null
     * first.
     */
    private WeakReference contextRef = null;

    public OtaHandler(Looper looper, Context context) {
        super(looper);
        this.contextRef = new WeakReference(context);
        WeakReference weakReference = this.contextRef;
        if (weakReference != null && weakReference.get() != null) {
            // Left null when the context is already gone. The file name is fixed inside the files
            // directory, so each download replaces the previous firmware.
            this.firmwarePath = ((Context) this.contextRef.get()).getFilesDir().getPath() + File.separator + "UsbHandle_ota.bin";
        }
    }

    /**
     * Sends the current deviceVersion to the server; when body.code is 200, stores the first
     * mirror of the first package of the first module. Any missing key, empty array or unparsable
     * response throws into the catch and yields false, leaving firmwareUrl unchanged.
     */
    private boolean queryUpdateInfo() {
        Log.d("MiuiUsbHandleOTAManager", "check update and device version = " + this.deviceVersion);
        try {
            String response = MiuiUsbOTAHttpUtil.requestN1Update(this.deviceVersion);
            JSONObject body = new JSONObject(response).getJSONObject("body");
            if (body.getInt("code") != 200) {
                return false;
            }
            JSONArray modules = body.getJSONObject("data").getJSONArray("modules");
            JSONArray packages = modules.getJSONObject(0).getJSONObject("latest").getJSONArray("packages");
            JSONObject latestPackage = packages.getJSONObject(0);
            latestPackage.toString();
            JSONObject downloadOption = latestPackage.getJSONObject("downloadOption");
            this.firmwareUrl = downloadOption.getJSONArray("mirrors").getString(0);
            return true;
        } catch (Exception e) {
            Log.d("MiuiUsbHandleOTAManager", "get update infor ERROR: " + e);
            return false;
        }
    }

    /**
     * Same parsing as queryUpdateInfo, but the request also carries the device id that message 7
     * brings in arg1.
     */
    private boolean queryUpdateInfoById(int deviceId) {
        Log.d("MiuiUsbHandleOTAManager", "deviceId : " + deviceId + "check update and device version = " + this.deviceVersion);
        try {
            String response = MiuiUsbOTAHttpUtil.requestUpdate(deviceId, this.deviceVersion);
            JSONObject body = new JSONObject(response).getJSONObject("body");
            if (body.getInt("code") != 200) {
                return false;
            }
            JSONArray modules = body.getJSONObject("data").getJSONArray("modules");
            JSONArray packages = modules.getJSONObject(0).getJSONObject("latest").getJSONArray("packages");
            JSONObject latestPackage = packages.getJSONObject(0);
            latestPackage.toString();
            JSONObject downloadOption = latestPackage.getJSONObject("downloadOption");
            this.firmwareUrl = downloadOption.getJSONArray("mirrors").getString(0);
            return true;
        } catch (Exception e) {
            Log.d("MiuiUsbHandleOTAManager", "get update infor ERROR: " + e);
            return false;
        }
    }

    /**
     * Runs 2 s after a disconnect while updating. The device may have finished and restarted, so
     * the OTA state is read first, and a reported completion is routed to the success path
     * instead. Otherwise polling stops, reply 2 is broadcast and the downloaded file is removed.
     * Does nothing when updating is already false, for example after a timeout.
     */
    private void handleBrokenUpdate() {
        if (this.updating) {
            String miChargeInfo = OtaHelper.getMiChargeInfo("getHandleOtaState");
            if ("OTAComplete".equals(miChargeInfo)) {
                sendUniqueMessage(5);
                return;
            }
            Log.d("MiuiUsbHandleOTAManager", "handleBrokenUpdate: Broken OTA Update");
            stopPolling();
            this.updating = false;
            sendReplyBroadcast(2);
            if (!OtaHelper.deleteFirmwareFile(this.firmwarePath)) {
                Log.d("MiuiUsbHandleOTAManager", "handleMessage: faild to delete firmwareFile");
            }
        }
    }

    /**
     * Reply 200 means the query found a package, 210 that it did not. With the context gone, the
     * query reuses whatever deviceVersion is stored. With no matching device attached, nothing is
     * broadcast at all.
     */
    private void handleCheckUpdate() {
        WeakReference weakReference = this.contextRef;
        if (weakReference == null || weakReference.get() == null) {
            if (queryUpdateInfo()) {
                sendReplyBroadcast(200);
                return;
            } else {
                sendReplyBroadcast(210);
                return;
            }
        }
        this.deviceVersion = OtaHelper.findUsbDeviceVersion((Context) this.contextRef.get());
        if (TextUtils.isEmpty(this.deviceVersion)) {
            Log.d("MiuiUsbHandleOTAManager", "handleCheckUpdate: no device");
        } else if (queryUpdateInfo()) {
            sendReplyBroadcast(200);
        } else {
            sendReplyBroadcast(210);
        }
    }

    /**
     * Same flow as handleCheckUpdate, except that the query also carries the given device id.
     */
    private void handleCheckUpdateById(int deviceId) {
        Log.d("MiuiUsbHandleOTAManager", "handleCheckUpdateById: deviceId = " + deviceId);
        WeakReference weakReference = this.contextRef;
        if (weakReference == null || weakReference.get() == null) {
            if (queryUpdateInfoById(deviceId)) {
                sendReplyBroadcast(200);
                return;
            } else {
                sendReplyBroadcast(210);
                return;
            }
        }
        this.deviceVersion = OtaHelper.findUsbDeviceVersion((Context) this.contextRef.get());
        if (TextUtils.isEmpty(this.deviceVersion)) {
            Log.d("MiuiUsbHandleOTAManager", "handleCheckUpdate: no device");
        } else if (queryUpdateInfoById(deviceId)) {
            sendReplyBroadcast(200);
        } else {
            sendReplyBroadcast(210);
        }
    }

    /**
     * A handle disconnect, or a detach of the boot-mode device, schedules message 3 after 2000 ms.
     * A reconnect or re-attach inside that window cancels it, so a short drop while the device
     * switches mode does not abort the update.
     */
    private void handleConnectChanged(Intent intent) {
        if (intent == null) {
            Log.e("MiuiUsbHandleOTAManager", "handleConnectChanged: error cause intent is null");
            return;
        }
        String action = intent.getAction();
        if ("miui.intent.action.ACTION_HANDLE_STATE_CHANGED".equals(action)) {
            if (this.updating) {
                // -1 is returned when the extra is absent, and it matches neither branch, so such
                // an intent changes nothing.
                int connectState = intent.getIntExtra("miui.intent.extra.EXTRA_HANDLE_CONNECT_STATE", -1);
                if (connectState == 0) {
                    Log.d("MiuiUsbHandleOTAManager", "handle disconnect");
                    sendDelayedMessage(3, 2000L);
                } else if (connectState == 1) {
                    Log.d("MiuiUsbHandleOTAManager", "handle connect");
                    removeMessages(3);
                }
            }
        } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
            if (isOtaDevice((UsbDevice) intent.getParcelableExtra("device"))) {
                Log.d("MiuiUsbHandleOTAManager", "switch mode and recheck state");
                removeMessages(3);
            }
        } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
            if (isOtaDevice((UsbDevice) intent.getParcelableExtra("device"))) {
                Log.d("MiuiUsbHandleOTAManager", "disconnect when updating mode");
                sendDelayedMessage(3, 2000L);
            }
        }
    }

    /**
     * Clearing the version and URL means a new check must run before another start.
     */
    private void handleOtaSuccess() {
        Log.d("MiuiUsbHandleOTAManager", "handleMessage: ota successful");
        stopPolling();
        this.updating = false;
        sendReplyBroadcast(5);
        if (!OtaHelper.deleteFirmwareFile(this.firmwarePath)) {
            Log.d("MiuiUsbHandleOTAManager", "handleMessage: faild to delete firmwareFile");
        }
        this.firmwareUrl = null;
        this.deviceVersion = null;
    }

    /**
     * Unlike the broken-update path, this keeps the downloaded firmware file.
     */
    private void handleOtaTimeout() {
        Log.d("MiuiUsbHandleOTAManager", "handleMessage: OTA Time OUT");
        stopPolling();
        this.updating = false;
        sendReplyBroadcast(4);
    }

    private boolean isOtaDevice(UsbDevice usbDevice) {
        // Matches only the vendor and product ID pair that findUsbDeviceVersion treats as boot
        // mode, and only while an update runs, so attach and detach events are ignored otherwise.
        return usbDevice != null && usbDevice.getVendorId() == 1810 && usbDevice.getProductId() == 25 && this.updating;
    }

    /**
     * Download and burn run synchronously on this handler's thread, so the PollTask and any queued
     * connect events only run after burnFirmwareWithRetry returns.
     */
    private void startOta() {
        if (TextUtils.isEmpty(this.firmwareUrl) || TextUtils.isEmpty(this.firmwarePath)) {
            Log.d("MiuiUsbHandleOTAManager", "startOTA: faild cause url or path is null");
        }
        try {
            // Set before downloading, so a disconnect during the download already counts as part
            // of the update.
            this.updating = true;
            if (!OtaHelper.downloadFile(this.firmwareUrl, this.firmwarePath)) {
                sendReplyBroadcast(2);
                Log.d("MiuiUsbHandleOTAManager", "downloadFaild");
                this.updating = false;
            } else {
                // Polling is scheduled before the burn, so the 120-poll timeout counts from here;
                // if the burn fails, polling is stopped again.
                startPolling();
                // "-1" marks a device found in boot mode
                if ("-1".equals(this.deviceVersion)) {
                    OtaHelper.setMiChargeInfo("isHandleBootMode", "boot");
                }
                if (!OtaHelper.burnFirmwareWithRetry(this.firmwarePath)) {
                    // A failed burn reports 3, while a failed download above reports 2.
                    sendReplyBroadcast(3);
                    Log.d("MiuiUsbHandleOTAManager", "burnfileFailed");
                    this.updating = false;
                    stopPolling();
                }
            }
        } catch (Exception e) {
            Log.d("MiuiUsbHandleOTAManager", "startOTA: has error : " + e);
        }
    }

    /**
     * The first poll runs one second after this call; PollTask then reposts itself every second.
     */
    private void startPolling() {
        if (this.pollTask != null) {
            Log.d("MiuiUsbHandleOTAManager", "startPolling: already polling,please check state");
            return;
        }
        this.pollTask = new PollTask(this);
        Log.d("MiuiUsbHandleOTAManager", "startPolling, set Time Out");
        postDelayed(this.pollTask, 1000L);
    }

    private void stopPolling() {
        Log.d("MiuiUsbHandleOTAManager", "stopPolling");
        Runnable runnable = this.pollTask;
        if (runnable != null) {
            // Taking the task off the queue ensures a stopped poll cannot later send 4 or 5.
            removeCallbacks(runnable);
        }
        this.pollTask = null;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        try {
            // Codes: 1 check, 2 start, 3 broken-connection check, 4 timeout, 5 success, 6 intent
            // in obj, 7 check with the device id in arg1. Any exception from a step is logged here
            // so the looper keeps running.
            switch (message.what) {
                case 1:
                    handleCheckUpdate();
                    break;
                case 2:
                    startOta();
                    break;
                case 3:
                    handleBrokenUpdate();
                    break;
                case 4:
                    handleOtaTimeout();
                    break;
                case 5:
                    handleOtaSuccess();
                    break;
                case 6:
                    handleConnectChanged((Intent) message.obj);
                    break;
                case 7:
                    handleCheckUpdateById(message.arg1);
                    break;
                default:
                    Log.d("MiuiUsbHandleOTAManager", "handleMessage: no message");
                    break;
            }
        } catch (Exception e) {
            Log.d("MiuiUsbHandleOTAManager", "handleMessage: error : " + e);
        }
    }

    /**
     * Removes any pending message with the same code before queuing, so at most one of each code
     * waits at a time.
     */
    public void sendUniqueMessage(int what) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
        sendMessage(obtainMessage(what));
    }

    /**
     * Also replaces a pending message of the same code, so only the newest arg1 is handled.
     */
    public void sendMessageWithArg(int what, int arg1) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
        Message obtainMessage = obtainMessage(what);
        obtainMessage.arg1 = arg1;
        sendMessage(obtainMessage);
    }

    /**
     * Replacing the pending message restarts the delay: two disconnects 1 s apart fire message 3
     * only 2 s after the second one.
     */
    public void sendDelayedMessage(int messageWhat, long delayInMillis) {
        if (hasMessages(messageWhat)) {
            removeMessages(messageWhat);
        }
        sendMessageDelayed(obtainMessage(messageWhat), delayInMillis);
    }

    /**
     * No deduplication here, so every forwarded intent is handled, in arrival order.
     */
    public void sendMessageWithObject(int what, Object obj) {
        Message obtainMessage = obtainMessage(what);
        obtainMessage.obj = obj;
        sendMessage(obtainMessage);
    }

    /**
     * The code travels in the "what" extra to the settings package for the current user. It is
     * dropped, with only a log entry, when the context is gone.
     */
    public void sendReplyBroadcast(int what) {
        WeakReference weakReference = this.contextRef;
        if (weakReference == null || weakReference.get() == null) {
            Log.e("MiuiUsbHandleOTAManager", "sendReplyBroadcast: error cause context is null");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.ACTION_MIHANDLE_OTA_REPLY");
        intent.putExtra("what", what);
        intent.setPackage("com.android.settings");
        ((Context) this.contextRef.get()).sendBroadcastAsUser(intent, UserHandle.CURRENT);
    }
}
