/*
 * Runs the whole firmware update against an in-process HTTP server and a scripted headset on the
 * GATT shadow. setUp serves both firmware query forms and the firmware file, points the app at the
 * server, turns Bluetooth on and opens the headset's MMA link, answering the phone's first
 * commands. checkAndStartUpdate sends command 103, waits for the offer cached in shared
 * preferences, calls startOta and clicks the update button. serveUntil then acts as the headset:
 * next() rebuilds the phone's frames, each opcode gets its answer, and what the headset receives
 * is recorded in fields the tests assert on.
 */
package com.android.bluetooth.ble.app.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;

import app.http.ServerHost;

import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;
import com.android.bluetooth.ble.app.headset.ota.FirmwareUpdateActivity;
import com.android.bluetooth.ble.app.headset.ota.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;
import com.xiaomi.bluetooth.mma.MiuiMMAService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen has the headset service ask the update server for the headset's firmware, then
 * starts the update; FirmwareUpdateActivity downloads the file and runs the OTA exchange with the headset over
 * its MMA link (Robolectric's GATT shadow, answered here). The server is a loopback stand-in the app reaches
 * through the app.server.base setting.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * The firmware is three blocks of this size, 48 bytes in all. The 0xE3 answer passes this
     * value to the phone, and the headset asks for blocks of this length.
     */
    private static final int BLOCK = 16;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The SDK's engine and link managers live as long as the process: each test connects a headset of its own. */
    private static int headsets;
    /**
     * Field initializers run once per test instance, so the first test's headset address ends in
     * 60, the next in 61, and so on through the process.
     */
    private final BluetoothDevice headset =
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:00:55:6" + headsets++);
    private final byte[] firmware = new byte[3 * BLOCK];
    /**
     * One entry per firmware query: the URL-decoded body of a POST, or the raw query string of a
     * GET.
     */
    private final List<String> queries = new ArrayList<>();
    /** The Authorization header of each GET query. */
    private final List<String> authorizations = new ArrayList<>();
    /**
     * Holds the raw pieces the phone writes to the headset, filled by the recorder
     * HeadsetAuth.recordWrites installs. next() drains it.
     */
    private final BlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
    /**
     * Properties 0x10 and permissions 0x01 are the platform's notify property and read permission.
     * deviceSends pushes each headset frame to the phone through this characteristic's value.
     */
    private final BluetoothGattCharacteristic notify =
            new BluetoothGattCharacteristic(BluetoothConstant.UUID_NOTIFICATION, 0x10, 0x01);
    private HttpServer server;
    private BluetoothHeadsetService service;
    private BluetoothGatt gatt;
    private BluetoothGattCallback link;
    /**
     * Written bytes not yet cut into a whole frame. Leftovers from one next() call carry over to
     * the next.
     */
    private byte[] pending = new byte[0];

    /** What the headset got: the inquiry's flag bytes, then each block; the block it leaves unanswered once. */
    private final List<String> received = new ArrayList<>();
    /**
     * -1 means no block is lost. Otherwise, the headset leaves the block at this offset unanswered
     * once and then resets the field to -1.
     */
    private int loseBlockAt = -1;
    /** The offset of the block the headset asked for last. */
    private int asked;
    /** The data of the reboot command (0x03) the phone sends once the update has succeeded. */
    private String reboot;
    /** The status the server answers the firmware's address with. */
    private int firmwareStatus = 200;
    /** The opcode of each command the phone sent. */
    private final List<Integer> commands = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each byte is i * 7 cut to a byte, so every block differs. For example, i = 40 gives 280,
        // stored as 0x18.
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        // Port 0 lets the system choose a free port, and the base URL is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The offer's url points back at this server's /firmware/OTA.bin context. Its version
        // "120" is later parsed as hex.
        byte[] offer = ("{\"code\":10000,\"result\":[{\"versionDisplayName\":\"1.2.0\",\"version\":\"120\","
                + "\"url\":\"" + base + "/firmware/OTA.bin\",\"versionDisplayDescription\":\"Fixes\"}]}").getBytes();
        // The international path posts a signed query; the other regions' path asks with a GET.
        server.createContext("/api/v2/bluetooth/firmware/get/info", exchange -> {
            queries.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes()), "UTF-8"));
            respond(exchange, offer);
        });
        server.createContext("/api/bluetooth/firmware/get/info", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            respond(exchange, offer);
        });
        server.createContext("/firmware/OTA.bin", exchange -> {
            if (firmwareStatus == 200) {
                respond(exchange, firmware);
            } else {
                // The declared length 9 is the byte length of "Not Found".
                exchange.sendResponseHeaders(firmwareStatus, 9);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write("Not Found".getBytes());
                }
            }
        });
        server.start();
        // tearDown clears this property so the next test's server address replaces it.
        System.setProperty(ServerHost.SETTING, base);
        // An international phone: the firmware query is the signed POST.
        ShadowSystemProperties.override("ro.miui.region", "INTL");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(headset).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        // A new process: no MMA service has run in it yet.
        ReflectionHelpers.setStaticField(MiuiMMAService.class, "instance", null);
        MiuiMMAService.setHeadsetService(null);
        // Bluetooth on: the app starts the helper service, the headset service, then the MMA service.
        service = (BluetoothHeadsetService) HeadsetAuth.bluetoothOn(app, BluetoothPluginHelperService.class,
                BluetoothHeadsetService.class, MiuiMMAService.class)[1];
        // Runs the work that starting the services posted to the main looper before the headset
        // connects.
        idle();
        connectMmaLink();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        System.clearProperty(ServerHost.SETTING);
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs every task due now on the main looper; delayed tasks stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The headset connects (HFP) and its AT event tells its id; the settings screen opens for it and has the
     * service connect it, which opens its MMA link over GATT; the headset passes the auth.
     */
    private void connectMmaLink() throws Exception {
        shadowOf(headset).setConnected(true);
        // Extra state 2 is the platform's STATE_CONNECTED.
        app.sendBroadcast(new Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra("android.bluetooth.profile.extra.STATE", 2));
        // "+XIAOMI": "FF", the settings marker, the counted entries (the device id 01010901), "FF".
        app.sendBroadcast(new Intent("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT")
                .addCategory("android.bluetooth.headset.intent.category.companyid.911")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD", "+XIAOMI")
                .putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS",
                        new Object[] {"FF01020101" + "0E00" + "0720010101090100" + "0401010000" + "FF"}));
        idle();
        ((HeadsetBinder) service.onBind(new Intent())).connect(headset);
        // connect may return before the gatt exists, so this waits up to 3 s of real time for it
        // and its callback.
        long end = System.currentTimeMillis() + 3000;
        // The shadow lists the new gatt before it sets the gatt's callback.
        while ((shadowOf(headset).getBluetoothGatts().isEmpty()
                || shadowOf(shadowOf(headset).getBluetoothGatts().get(0)).getGattCallback() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        gatt = shadowOf(headset).getBluetoothGatts().get(0);
        // The write characteristic has the write property (0x08) and write permission (0x10). The
        // notify characteristic's config descriptor has read and write permission (0x11).
        // Registering the service makes it discoverable, and notifications can be enabled on the
        // notify characteristic.
        BluetoothGattService mma = new BluetoothGattService(BluetoothConstant.UUID_SERVICE, 0);
        mma.addCharacteristic(new BluetoothGattCharacteristic(BluetoothConstant.UUID_WRITE, 0x08, 0x10));
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothConstant.UUID_CONFIG, 0x11));
        mma.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(mma);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // The headset's side of the link: it keeps what the phone writes.
        link = HeadsetAuth.recordWrites(gatt, written);
        // Reports the link as connected to the phone's gatt callback, which starts its side of the
        // link.
        shadowOf(gatt).notifyConnection(headset.getAddress());
        idle();
        // The auth exchange, through the auth library of the helper service the app started; the
        // link's commands start after it.
        HeadsetAuth.pass(gatt, this::deviceSends);
        // Auth traffic left in the queue is dropped up to the first piece starting with 0xFE, the
        // first byte of a link frame (see frame). This way next() starts aligned on a frame.
        while (written.peek()[0] != (byte) 0xFE) {
            written.poll();
        }
        // The service asks the new headset for its info, its settings query (0xF3) last; the headset answers.
        serveUntil(() -> commands.contains(0xF3), 5000);
    }

    /** The next whole frame the phone wrote (a frame longer than the MTU comes in pieces), or null. */
    private byte[] next(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Bytes 5 and 6 hold a big-endian length, and a whole frame is that length plus 8. For
            // example, a frame with length field 3 is 11 bytes, the size frame() gives for one
            // data byte.
            if (pending.length >= 7) {
                int size = ((pending[5] & 0xFF) << 8 | (pending[6] & 0xFF)) + 8;
                if (pending.length >= size) {
                    byte[] frame = Arrays.copyOf(pending, size);
                    // Bytes past this frame belong to the next frame and stay in pending.
                    pending = Arrays.copyOfRange(pending, size, pending.length);
                    return frame;
                }
            }
            byte[] piece = written.poll(10, TimeUnit.MILLISECONDS);
            if (piece != null) {
                byte[] joined = Arrays.copyOf(pending, pending.length + piece.length);
                System.arraycopy(piece, 0, joined, pending.length, piece.length);
                pending = joined;
            } else {
                // With nothing written, the main looper's clock moves on 20 ms and runs what falls
                // due, so work the phone posted with a delay can proceed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
        return null;
    }

    /** The headset: answers each command the phone sends until the condition holds or the time is up. */
    private void serveUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            byte[] command = next(20);
            // Only frames with bit 0x40 set in byte 3 are answered and recorded. frame() leaves
            // byte 3 at 0, so the headset's own answers never qualify.
            if (command == null || (command[3] & 0x40) == 0) {
                continue;
            }
            int op = command[4] & 0xFF;
            commands.add(op);
            // In a command, the sequence number is byte 7 and the data runs from byte 8 up to the
            // trailing byte. An answer built by frame() has a status byte at 7, so its sequence
            // number sits at byte 8.
            int sn = command[7] & 0xFF;
            byte[] data = Arrays.copyOfRange(command, 8, command.length - 1);
            if (op == 0xE1) {
                // The update file's flag: 8 bytes at offset 0.
                deviceSends(frame(op, sn, 0, 0, 0, 0, 0, 8));
            } else if (op == 0xE2) {
                // The first entry is the flag bytes the phone passes on from the downloaded file;
                // the tests expect firmware bytes 0 to 8.
                received.add(hex(data));
                // 3: a headset with two firmware banks may update.
                deviceSends(frame(op, sn, 3));
            } else if (op == 0xE3) {
                // The last data byte gives BLOCK as the length to ask in.
                deviceSends(frame(op, sn, 0, 0, 0, 0, 0, 0, BLOCK));
            } else if (op == 0xE5) {
                received.add(hex(data));
                // Trace with loseBlockAt = 16: block 0 moves asked to 16 and the answer asks for
                // offset 16. That block goes unanswered once. Its resend moves asked to 32. Block
                // 32 then wraps asked to 0, answered with length 0. The offset fits in one byte
                // because the firmware is only 48 bytes long.
                if (asked == loseBlockAt) {
                    // Lost on the way: no answer this once.
                    loseBlockAt = -1;
                } else {
                    asked = asked + BLOCK < firmware.length ? asked + BLOCK : 0;
                    deviceSends(frame(op, sn, 0, 0, 0, 0, asked, 0, asked == 0 ? 0 : BLOCK));
                }
            } else if (op == 0xE6) {
                // Update status 0: the new firmware checked out.
                deviceSends(frame(op, sn, 0));
            } else if (op == 0x03) {
                reboot = hex(data);
                deviceSends(frame(op, sn));
            } else {
                // Any other command, such as the 0xF3 settings query, gets an answer with status 0
                // and no data.
                deviceSends(frame(op, sn));
            }
            // Lets the phone handle the answer on the main looper before the next command is read.
            idle();
        }
    }

    /**
     * Calls the phone's callback directly on the test thread, as a notification from the headset
     * would arrive.
     */
    private void deviceSends(byte[] frame) {
        notify.setValue(frame);
        link.onCharacteristicChanged(gatt, notify);
    }

    /** A response frame with status 0 to the command with this opcode and sequence number. */
    private static byte[] frame(int opCode, int sn, int... data) {
        // Layout: three magic bytes, byte 3, the opcode, a two-byte length, the status, the
        // sequence number, the data and a trailing 0xEF. For example, frame(0xE6, 5, 0) is FE DC
        // BA 00 E6 00 03 00 05 00 EF.
        byte[] out = new byte[data.length + 10];
        out[0] = (byte) 0xFE;
        out[1] = (byte) 0xDC;
        out[2] = (byte) 0xBA;
        out[4] = (byte) opCode;
        // Only the low length byte is set, which covers every frame this test builds.
        out[6] = (byte) (data.length + 2);
        out[8] = (byte) sn;
        for (int i = 0; i < data.length; i++) {
            out[9 + i] = (byte) data[i];
        }
        out[out.length - 1] = (byte) 0xEF;
        return out;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Two uppercase hex digits per byte; for example, {0, 7} gives "0007".
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    private String firmwareHex(int from, int to) {
        // The end offset is exclusive, matching Arrays.copyOfRange.
        return hex(Arrays.copyOfRange(firmware, from, to));
    }

    /**
     * The settings screen's two calls: command 103 has the service ask the server for the headset's firmware
     * (its vid, pid, version and account token), and startOta starts the update with what the server offered.
     * Returns the update button of the activity the service starts.
     */
    private Button checkAndStartUpdate() throws Exception {
        HeadsetBinder binder = (HeadsetBinder) service.onBind(new Intent());
        binder.setCommonCommand(103, "2717,501A,1.1.0,token", headset);
        // The service saves the server's offer under "version_json" plus the address. The loop
        // polls for up to 5 s, and waitToFinish flushes pending asynchronous preference writes
        // before each read. If nothing was saved, parsing the empty string below throws.
        String saved = "";
        long end = System.currentTimeMillis() + 5000;
        while (saved.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
            android.app.QueuedWork.waitToFinish();
            saved = app.getSharedPreferences("DeviceIdCached", Context.MODE_MULTI_PROCESS)
                    .getString("version_json" + headset.getAddress(), "");
        }
        JSONObject online = new JSONObject(saved);
        binder.startOta(headset, online.getString("url"), online.getString("versionDisplayDescription"),
                new JSONObject().put("OnlineVersion", online.getString("versionDisplayName"))
                        .put("OnlineVersionCode", Integer.parseInt(online.getString("version"), 16)).toString());
        Intent started = null;
        end = System.currentTimeMillis() + 3000;
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
            // The service starts the update activity asynchronously, so the loop polls for up to 3
            // s.
            started = shadowOf(app).getNextStartedActivity();
        }
        // setup() takes the activity through create, start and resume, so its dialog exists.
        FirmwareUpdateActivity activity = Robolectric.buildActivity(FirmwareUpdateActivity.class, started).setup().get();
        Button update = activity.getAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        // The button's tag tracks the update: "default" before the click, then values such as
        // "downloading", "error" or "sync" that the tests read.
        assertEquals("default", update.getTag());
        update.performClick();
        return update;
    }

    /**
     * The headset answers until the phone has its answer to the reboot command, which the phone only logs: an answer
     * left on the way would have the SDK send the reboot again and, unanswered, fail the next test's update.
     */
    private void serveUpdate() throws InterruptedException {
        // The 30 s limit also bounds a transfer that includes the SDK's 4 s wait for a lost block.
        serveUntil(() -> ShadowLog.getLogsForTag("FirmwareUpdateController").stream()
                .anyMatch(log -> log.msg.contains("RebootDeviceParam")), 30000);
    }

    /** The phone's last steps once the headset has every block: it asks for the update status, then reboots it. */
    private void assertUpdateSucceeded(Button update) {
        // The reboot command's data is the single byte 00.
        assertEquals("00", reboot);
        assertEquals("sync", update.getTag());
        assertEquals(app.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerFirmwareOnTheServerIsDownloadedAndSentToTheHeadsetBlockByBlock() throws Exception {
        Button update = checkAndStartUpdate();
        // The first five characters of the decoded POST body are dropped, and the rest is
        // base64-decoded to the JSON request. Its module field joins vid and pid with a dash.
        JSONObject request = new JSONObject(new String(Base64.decode(queries.get(0).substring(5), Base64.DEFAULT)));
        assertEquals("2717-501A", request.getJSONObject("body").getString("module"));

        serveUpdate();

        // The inquiry carries the downloaded file's flag bytes, then each block the headset asks for.
        assertEquals(Arrays.asList(firmwareHex(0, 8), firmwareHex(0, BLOCK), firmwareHex(BLOCK, 2 * BLOCK),
                firmwareHex(2 * BLOCK, 3 * BLOCK)), received);
        assertUpdateSucceeded(update);
    }

    /** Another region's GET query carries the account token the settings screen passed. */
    @Test
    public void firmwareQueryOfAnotherRegionCarriesTheAccountToken() throws Exception {
        // The region is overridden after setUp, so here the query takes the GET path.
        ShadowSystemProperties.override("ro.miui.region", "CN");
        ((HeadsetBinder) service.onBind(new Intent())).setCommonCommand(103, "2717,501A,1.1.0,token", headset);
        long end = System.currentTimeMillis() + 5000;
        while (authorizations.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        // The whole header is compared, including the token string passed in command 103.
        assertEquals("AO-TOKEN-V1 dev_app_id:2882303761518263901,access_token:token", authorizations.get(0));
    }

    /** The server no longer has the offered firmware (404): the update fails and its error page is not sent. */
    @Test
    public void firmwareTheServerDoesNotHaveFailsTheUpdate() throws Exception {
        // The server will answer the offered firmware's URL with 404 and the body "Not Found".
        firmwareStatus = 404;
        Button update = checkAndStartUpdate();
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s while the download is running; the tag the update ends on is checked
        // below.
        while ("downloading".equals(update.getTag()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("error", update.getTag());
    }

    /**
     * On a phone of another region the firmware query is the GET; a block the headset leaves
     * unanswered is sent again by the SDK once its 4 s wait is over; the update goes on.
     */
    @Test
    public void blockTheHeadsetDoesNotAnswerIsSentAgain() throws Exception {
        ShadowSystemProperties.override("ro.miui.region", "CN");
        // The block at offset 16 goes unanswered once, so it appears twice in received.
        loseBlockAt = BLOCK;
        Button update = checkAndStartUpdate();
        // The GET query begins with vid, pid and version in this order, spelled as the server
        // receives them.
        assertTrue(queries.get(0), queries.get(0).startsWith("vid=2717&pid=501A&firewareVersion=1.1.0"));

        serveUpdate();

        assertEquals(Arrays.asList(firmwareHex(0, 8), firmwareHex(0, BLOCK), firmwareHex(BLOCK, 2 * BLOCK),
                firmwareHex(BLOCK, 2 * BLOCK), firmwareHex(2 * BLOCK, 3 * BLOCK)), received);
        assertUpdateSucceeded(update);
    }
}
