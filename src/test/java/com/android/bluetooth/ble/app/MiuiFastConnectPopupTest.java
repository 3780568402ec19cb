package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3 in the built-in pop-up: the service opens MiuiFastConnectActivity with a headset's
 * advertisement; the dialog shows the headset's name, and once both earbuds are connected a second
 * advertisement of the headset, handed to the pop-up's client callback, updates the batteries in the
 * shown dialog instead of opening a new pop-up. A connect that fails shows the failure instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiFastConnectPopupTest {
    private static final String HEADSET = "11:22:33:44:55:66";
    private static final String PEER = "11:22:33:44:55:77";

    /** V2 record: right battery in byte 6, state flags in byte 7, left and case battery in bytes 19 and 20. */
    private static byte[] advertisement(int left, int right, int box, int flags) {
        byte[] adv = new byte[24];
        adv[0] = 0x01; adv[1] = 0x02; adv[2] = 0x03; adv[3] = 0x04; adv[4] = 0x05;
        adv[6] = (byte) right;
        adv[7] = (byte) flags;
        adv[19] = (byte) left;
        adv[20] = (byte) box;
        return adv;
    }

    private static String text(BaseFastConnectController controller, int id) {
        return ((TextView) controller.dialogView.findViewById(id)).getText().toString();
    }

    private MiuiFastConnectActivity openPopUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The fast connect service is not bound here; the test hands its callbacks to the pop-up.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MiuiFastConnectService.class));
        byte[] adv = advertisement(80, 70, 60, 0);
        String deviceId = AdvDataUtils.buildDeviceKey(AdvDataUtils.parseMajorId(adv), AdvDataUtils.parseMinorId(adv));
        Intent intent = new Intent("com.android.bluetooth.FAST_CONNECT_DEVICE")
                .setClass(app, MiuiFastConnectActivity.class)
                .putExtra("headset_miui_data", adv)
                .putExtra("headset_adv_row_bytes", new byte[]{2, 0x01, 0x06})
                .putExtra("headset_addresses", new String[]{HEADSET, PEER})
                .putExtra("headset_extra_data", new int[]{-60, 0, 0, 2 /* V2 record */, 0})
                .putExtra(deviceId, true)
                .putExtra("pluginDeviceInfo", "{\"deviceName\":\"My buds\",\"layout\":1,\"tws_headset\":true}");
        return Robolectric.buildActivity(MiuiFastConnectActivity.class, intent).create().start().resume().get();
    }

    @Test
    public void secondAdvertisementOfConnectedHeadsetUpdatesTheShownPopUp() throws Exception {
        MiuiFastConnectActivity activity = openPopUp();
        BaseFastConnectController controller = activity.mController;
        assertTrue(controller instanceof MiuiHeadsetController);
        assertEquals("Found My buds", text(controller, 2131362403));

        controller.serviceCallback.deviceConnectionState(HEADSET, 2, "My buds");
        controller.serviceCallback.deviceConnectionState(PEER, 2, "My buds");
        controller.serviceCallback.deviceBleAdvDataUpdate(HEADSET, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HEADSET),
                advertisement(55, 45, 35, 0x20 /* both earbuds connected; this one is the right */), new byte[]{2, 0x01, 0x06});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("55%", text(controller, 2131362415));
        assertEquals("45%", text(controller, 2131362417));
        assertEquals("35%", text(controller, 2131362407));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Job 2's failure in the pop-up: a connect attempt that ends disconnected shows the failure and a retry button. */
    @Test
    public void failedConnectShowsFailureWithRetry() throws Exception {
        MiuiFastConnectActivity activity = openPopUp();
        BaseFastConnectController controller = activity.mController;

        controller.serviceCallback.deviceConnectionState(HEADSET, 0, "My buds");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Could not connect My buds", text(controller, 2131362403));
        android.widget.Button retry = controller.dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertEquals(android.view.View.VISIBLE, retry.getVisibility());
        assertEquals("Retry", retry.getText().toString());
    }
}
