package firmware.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import com.android.bluetooth.ble.app.mihandle.MiuiBleOTAService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import loopback.LoopbackServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The DFU over GATT: the init and image files go to the device in blocks as it asks; completion is replied. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterDfuTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    private Application app;
    private FirmwareUpdater updater;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic control;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MiuiBleOTAService service = Robolectric.buildService(MiuiBleOTAService.class).create().get();
        updater = new FirmwareUpdater(ADDRESS, app, service);
        assertTrue(FirmwareUpdater.connectDevice(updater));
        gatt = FirmwareUpdater.getGatt(updater);
        BluetoothGattService dfu = new BluetoothGattService(UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        control = new BluetoothGattCharacteristic(UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(
                UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
        dfu.addCharacteristic(control);
        dfu.addCharacteristic(data);
        FirmwareUpdater.setControlCharacteristic(updater, control);
        FirmwareUpdater.setDataCharacteristic(updater, data);
        FirmwareUpdater.setMtu(updater, 23);
        Shadows.shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (c == data) {
                    sent.write(c.getValue(), 0, c.getValue().length);
                }
            }
        });
    }

    private void run() {
        for (int i = 0; i < 5; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
            Shadows.shadowOf(FirmwareUpdater.getHandler(updater).getLooper()).idle();
        }
    }

    private void device(int... response) {
        byte[] bytes = new byte[response.length];
        for (int i = 0; i < response.length; i++) {
            bytes[i] = (byte) response[i];
        }
        updater.onDataReceived(control, bytes);
        run();
    }

    private static File write(File dir, String name, byte[] content) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    private List<Integer> replies() {
        return Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.bluetooth.ble.app.mihandle.replyMessage".equals(i.getAction()))
                .map(i -> i.getIntExtra("what", -1)).collect(Collectors.toList());
    }

    @Test
    public void initAndImageAreSentInBlocksAndCompletionIsReplied() throws Exception {
        File dir = new File(app.getFilesDir(), "fw");
        dir.mkdirs();
        byte[] init = new byte[10];
        Arrays.fill(init, (byte) 7);
        byte[] image = new byte[50];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        write(dir, "app.dat", init);
        write(dir, "app.bin", image);

        FirmwareUpdater.requestDfu(updater, dir.getPath() + File.separator);
        run();
        assertTrue(updater.isUpdating());
        device(96, 6, 1, 0, 16, 0, 0);      // max length 4096: ask for stage 1
        device(96, 1, 1);                   // ready: the init file goes
        device(96, 3, 1, 10, 0, 0, 0);      // 10 bytes arrived
        device(96, 4, 1);                   // stage 1 done
        device(96, 2, 1);                   // switch to stage 2
        device(96, 6, 1, 0, 16, 0, 0);
        device(96, 1, 1);                   // ready: the image goes in MTU blocks
        device(96, 3, 1, 50, 0, 0, 0);
        device(96, 4, 1);                   // all there

        byte[] expected = new byte[60];
        System.arraycopy(init, 0, expected, 0, 10);
        System.arraycopy(image, 0, expected, 10, 50);
        assertArrayEquals(expected, sent.toByteArray());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(202), replies().get(replies().size() - 1));
        assertTrue(!updater.isUpdating());
    }

    @Test
    public void aPackageThatFailsItsChecksumIsRefused() throws Exception {
        LoopbackServer server = new LoopbackServer();
        server.start();
        try {
            app.getSharedPreferences("deviceInfo", 0).edit().putString("MI_VERSION" + ADDRESS, "1.0")
                    .putString("MI_VID_PID" + ADDRESS, "1528,377").commit();
            server.putFirmware("1528-377", "1.1", "fw.zip", new byte[]{1, 2, 3});
            server.putFile("/files/fw.zip", new byte[]{6, 6, 6});
            ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);

            FirmwareUpdater.requestDownload(updater);
            run();
            for (int i = 0; i < 100 && !replies().contains(103); i++) {
                Thread.sleep(100);
            }
            assertTrue(replies().contains(103));
            assertTrue(!new File(app.getFilesDir(), "fw.zip").exists());
            assertEquals(0, sent.size());
        } finally {
            server.stop();
        }
    }
}
