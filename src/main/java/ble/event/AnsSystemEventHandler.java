/*
 * Routes phone events either through an app callback or straight to the device, depending on
 * whether the device's address equals the bound address stored in shared preferences. On a match,
 * each hook builds an event code (1 incoming call, 2 end of call, 3 SMS, 4 alarm) and a payload
 * for sendNotification. Otherwise it writes a payload to device property 8. isBoundDeviceMatched
 * must run before sendNotification, because it is what loads boundAddress.
 */
package ble.event;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.EasyTetherManager;
import com.android.bluetooth.ble.app.AbsBleDevice;
import com.android.bluetooth.ble.app.BleDevice;

public class AnsSystemEventHandler extends SystemEventHandler {
    /**
     * Refreshed by isBoundDeviceMatched on each event and read by sendNotification, so it holds
     * the stored address only once a match check has run.
     */
    private String boundAddress = "";

    public AnsSystemEventHandler(Context context, BleDevice device) {
        super(context, device);
    }

    /**
     * Uses the device's callback when the health app is running and a callback is registered, and
     * otherwise starts a foreground service with the same data as extras. If the callback throws,
     * the error is logged and nothing falls back to the service.
     */
    private void sendNotification(int event, byte[] data) {
        if (this.device.isHealthAppRunning() && this.device.systemCallback != null) {
            Log.d("SystemEventHandlerANS", "ThirdAppRunning");
            try {
                device.notifySystemNotification(event, data);
                Log.d("SystemEventHandlerANS", "onSystemNotification success");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("SystemEventHandlerANS", "onSystemNotification error");
                return;
            }
        }

        Log.d("SystemEventHandlerANS", "ThirdAppNotRunning, mDevice.mMiBondCallback = " + this.device.systemCallback);
        Intent componentNameIntent = new Intent();
        componentNameIntent.setComponent(new ComponentName("", "com.xiaomi.hm.health.device.service.HMCoreService"));
        componentNameIntent.putExtra("mi_bound_device", this.boundAddress);
        componentNameIntent.putExtra("mi_bound_type", event);
        componentNameIntent.putExtra("mi_bound_data", data);
        Log.d("SystemEventHandlerANS", "mi_bound_device = " + this.boundAddress + " ,mi_bound_type = " + event + " ,mi_bound_data = " + data);
        this.context.startForegroundService(componentNameIntent);
        Log.d("SystemEventHandlerANS", "startService success");
    }

    private boolean isBoundDeviceMatched() {
        if (this.context == null) {
            return false;
        }
        // Reads the stored address again on every call, so a changed preference takes effect with
        // the next event.
        this.boundAddress = this.context.getSharedPreferences("MiBoundAddress", 0).getString("mBondDeviceAddress", "");
        Log.d("SystemEventHandlerANS", "mDevice.getAddress() = " + ((AbsBleDevice)this.device).getAddress() + "mBondDeviceAddress = " + this.boundAddress);
        if (this.boundAddress == null || !this.boundAddress.equals(((AbsBleDevice)this.device).getAddress())) {
            return false;
        }
        return true;
    }

    // Cuts the string so that its UTF-8 form takes at most maxByteLength bytes.
    public static String truncateUtf8(String str, int maxByteLength) {
        int extraChars;
        int charBytes;
        int totalBytes = 0;
        int i = 0;
        // Byte counts follow UTF-8: up to 127 is one byte, up to 2047 two, a surrogate (55296 to
        // 57343) starts a four-byte pair and skips its partner, and anything else is three.
        // Example with limit 5: "aé€" sums to 1, then 3, then 6, which is over 5, so "aé" is
        // returned. A cut never splits a pair because it stops before index i.
        while (i < str.length()) {
            char charAt = str.charAt(i);
            if (charAt <= 127) {
                extraChars = 0;
                charBytes = 1;
            } else if (charAt <= 2047) {
                extraChars = 0;
                charBytes = 2;
            } else if (charAt > 55295 && charAt <= 57343) {
                extraChars = 1;
                charBytes = 4;
            } else {
                extraChars = 0;
                charBytes = 3;
            }
            totalBytes += charBytes;
            if (totalBytes > maxByteLength) {
                return str.substring(0, i);
            }
            i += extraChars + 1;
        }
        return str;
    }

    @Override
    protected void onAlarmClock(Bundle data) {
        if (isBoundDeviceMatched()) {
            byte[] alertAlarm = new byte[0];
            String times = data.getString("times");
            if (times != null) {
                // times is cut to 18 UTF-8 bytes; getBytes uses the platform default charset,
                // which is UTF-8 on Android. A null time still sends event 4 with an empty
                // payload.
                alertAlarm = EasyTetherManager.concatBytes(alertAlarm, truncateUtf8(times, 18).getBytes());
            } else {
                Log.e("SystemEventHandlerANS", "onAlarmClock time = null");
            }
            sendNotification(4, alertAlarm);
            return;
        }

        ((AbsBleDevice)this.device).setProperty(8, new byte[]{});
    }

    @Override
    protected void onEndIncall(Bundle data) {
        if (isBoundDeviceMatched()){
            Log.d("SystemEventHandlerANS", "onEndIncall isRegisted");
            sendNotification(2, new byte[]{});
        } else {
            ((AbsBleDevice)this.device).setProperty(8, new byte[]{});
        }
    }

    @Override
    protected void onIncall(Bundle data) {
        // The payload is the two bytes 3 and 1, followed by the caller's name cut to 18 bytes, or
        // by the number when the name is empty. The same bytes go to whichever route is chosen.
        byte[] incall = {3, 1};

        String contact = data.getString("contact");
        if (TextUtils.isEmpty(contact)) {
            contact = data.getString("number");
        }

        if (contact != null) {
            incall = EasyTetherManager.concatBytes(incall, truncateUtf8(contact, 18).getBytes());
        }
        if (isBoundDeviceMatched()) {
            sendNotification(1, incall);
        } else {
            ((AbsBleDevice)this.device).setProperty(8, incall);
        }
    }

    @Override
    protected void onSms(Bundle data) {
        String contact = data.getString("contact");
        if (TextUtils.isEmpty(contact)) {
            contact = data.getString("number");
        }
        // Only the property write carries this payload, and its name is not truncated; the bound
        // route sends event 3 with an empty payload.
        byte[] sms = {5, 1};
        if (contact != null) {
            sms = EasyTetherManager.concatBytes(sms, contact.getBytes());
        }

        if (isBoundDeviceMatched()) {
            sendNotification(3, new byte[]{});
        } else {
            ((AbsBleDevice)this.device).setProperty(8, sms);
        }
    }
}
