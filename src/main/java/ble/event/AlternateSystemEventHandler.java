/*
 * Maps phone events to a single device property, id 5: alarm, incoming call and SMS all write the
 * one-byte value 8, and the end of a call writes the shared DISABLE_DATA value 0.
 */
package ble.event;

import android.content.Context;
import android.os.Bundle;

import com.android.bluetooth.ble.app.AbsBleDevice;
import com.android.bluetooth.ble.app.BleDevice;

public class AlternateSystemEventHandler extends SystemEventHandler {

    private static final byte[] ALARM_DATA = {8};

    public AlternateSystemEventHandler(Context context, BleDevice device) {
        super(context, device);
    }

    @Override
    protected void onAlarmClock(Bundle data) {
        ((AbsBleDevice) this.device).setProperty(5, ALARM_DATA);
    }

    @Override
    protected void onEndIncall(Bundle data) {
        ((AbsBleDevice) this.device).setProperty(5, DISABLE_DATA);
    }

    @Override
    protected void onIncall(Bundle data) {
        ((AbsBleDevice) this.device).setProperty(5, ALARM_DATA);
    }

    @Override
    protected void onSms(Bundle data) {
        ((AbsBleDevice) this.device).setProperty(5, ALARM_DATA);
    }

}
