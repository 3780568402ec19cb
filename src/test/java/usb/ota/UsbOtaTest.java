/*
 * Robolectric test of OtaManager against a LoopbackServer that is started for each test and serves
 * firmware. setUp resets IMiCharge, which records the chunks it is given. It also adds a USB
 * handle device, with permission granted, to the shadow UsbManager. The test sends message 1
 * before and after firmware is published and then message 2. After each message it idles the main
 * looper, and it reads the results as the "what" extras of the OTA reply broadcasts.
 */
package usb.ota;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import loopback.LoopbackServer;
import miui.util.IMiCharge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** USB handle OTA: the check finds a newer firmware, the update burns it in chunks and polls until done. */
@RunWith(RobolectricTestRunner.class)
public class UsbOtaTest {
    private final LoopbackServer server = new LoopbackServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        IMiCharge.reset();
        app = RuntimeEnvironment.getApplication();
        // A handle with fixed vendor and product ids and serial sn1; its serial reader also
        // returns sn1.
        UsbDevice handle = new UsbDevice.Builder("/dev/bus/usb/001/002", 10007, 20658, 0, 0, 0, "Xiaomi",
                "Handle", "1.0", new android.hardware.usb.UsbConfiguration[0], "sn1", false, false, false, false,
                false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "sn1";
                    }
                });
        // The second argument grants the app permission for the device.
        Shadows.shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(handle, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The "what" extra of each OTA reply broadcast in the order sent, or -1 where the extra is
     * missing.
     */
    private List<Integer> replies() {
        return Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "miui.intent.action.ACTION_MIHANDLE_OTA_REPLY".equals(i.getAction()))
                .map(i -> i.getIntExtra("what", -1)).collect(Collectors.toList());
    }

    @Test
    public void newerFirmwareIsFoundBurnedAndPolledToSuccess() {
        OtaManager manager = new OtaManager(app, Looper.getMainLooper());
        // With no firmware published, the check broadcasts a single reply, 210.
        manager.sendMessage(1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(210), replies());

        // 10000 zero bytes, published as version 1.1 under the name the check asks for.
        byte[] firmware = new byte[10000];
        server.putFirmware("N1.handle.full", "1.1", "handle-1.1.bin", firmware);
        manager.sendMessage(1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        manager.sendMessage(2);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The 10000 bytes reach IMiCharge as three chunks.
        assertEquals(3, IMiCharge.getInstance().getReceivedChunks());
        // Advancing the clock two seconds runs the delayed polls.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Only three replies in all, so the second check and the update together broadcast 200 and
        // then 5.
        assertEquals(List.of(210, 200, 5), replies());
        manager.onDestroy();
    }
}
