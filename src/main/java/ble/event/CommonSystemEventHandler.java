/*
 * Maps phone events to device property 5 with a distinct value for each: alarm writes an empty
 * array, SMS 1, incoming call 2, and the end of a call the shared DISABLE_DATA value 0, so each
 * event type carries its own value.
 */
package ble.event;

import android.content.Context;
import android.os.Bundle;

import com.android.bluetooth.ble.app.BleDevice;
import com.android.bluetooth.ble.app.AbsBleDevice;

public class CommonSystemEventHandler extends SystemEventHandler {
    private static final byte[] EMPTY_DATA = {};
    private static final byte[] FIRST_DATA = {1};
    private static final byte[] SECOND_DATA = {2};

    public CommonSystemEventHandler(Context context, BleDevice device) {
        super(context, device);
    }

    @Override
    protected void onAlarmClock(Bundle data) {
        ((AbsBleDevice) this.device).setProperty(5, EMPTY_DATA);
    }

    @Override
    protected void onEndIncall(Bundle data) {
        ((AbsBleDevice) this.device).setProperty(5, DISABLE_DATA);
    }

    @Override
    protected void onIncall(Bundle data) {
        ((AbsBleDevice) this.device).setProperty(5, SECOND_DATA);
    }

    @Override
    protected void onSms(Bundle data) {
        ((AbsBleDevice) this.device).setProperty(5, FIRST_DATA);
    }
}
