package com.android.bluetooth.ble.app.fastconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.bluetooth.ble.app.CloudControlTest.waitFor;
import static com.android.bluetooth.ble.app.FastConnectServiceTest.feedAndWaitForPopup;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import com.android.bluetooth.ble.app.FastConnectClientCallbackStub;
import com.android.bluetooth.ble.app.FastConnectService;
import com.android.bluetooth.ble.app.FastConnectServiceStub;
import app.http.ServerHost;
import com.sun.net.httpserver.HttpServer;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * With Bluetooth on the plug-in's fast connect service scans; a made-up fast pair
 * advertisement of a known headset is parsed into its device id and battery and opens the pop-up,
 * while the advertisement of an unknown device is ignored. The service fetches its cloud
 * record and the headset's resources from the loopback resource server; in the pop-up the service
 * opens, Connect pairs the headset and follows the bond and profile broadcasts to Connected and
 * the success view, and a bond failure is shown until the pop-up is closed and the machine scans.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiFastConnectServiceTest {
    private static final String HEADSET = "11:22:33:44:55:66";
    private BluetoothAdapter mAdapter;
    private Application mApp;
    private BluetoothA2dp mA2dp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(mAdapter).setEnabled(true);
        shadowOf(mAdapter).setAddress("AA:BB:CC:DD:EE:FF");
        // The radio's A2DP profile, which the app asks for the headset's connection.
        mA2dp = ReflectionHelpers.callConstructor(BluetoothA2dp.class, ClassParameter.from(Context.class, mApp),
                ClassParameter.from(BluetoothAdapter.class, mAdapter));
        shadowOf(mAdapter).setProfileProxy(BluetoothProfile.A2DP, mA2dp);
        // The device's cloud switch picks the plug-in's fast connect service, which Bluetooth on then
        // starts; the cloud's grant for the split's version, which the app reads again as it installs
        // the split, agrees.
        Settings.Global.putInt(mApp.getContentResolver(), com.android.bluetooth.ble.app.Constants.versionKey + "fastconnect_service_cloud", 1);
        ContentValues grant = new ContentValues();
        grant.put("pluginversion", SplitInfoManagerService.getInstance().getCurrentSplitInfoVersion());
        grant.put("deviceid", "fastconnect_service");
        mApp.getContentResolver().insert(
                Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/bt_grayreleaseplugininfo"), grant);
    }

    /** Flags, then the fast pair service data (UUID 0xFD2D) of a headset with the given id bytes. */
    private static ScanResult advertisement(String address, int family, int minor) {
        return advertisement(address, family, minor, 80);
    }

    private static ScanResult advertisement(String address, int family, int minor, int rightBattery) {
        return advertisement(address, family, minor, rightBattery, 0x02 /* box open */);
    }

    /** With state 0xC2 the box is open and the headset discoverable and page-scanning, so the phone can connect at once. */
    private static ScanResult advertisement(String address, int family, int minor, int rightBattery, int state) {
        return advertisement(address, family, minor, rightBattery, state, 0x07);
    }

    /** The headset counts its advertisements: a new number marks a new one. */
    private static ScanResult advertisement(String address, int family, int minor, int rightBattery, int state, int advNumber) {
        byte[] serviceData = {0x01, (byte) family, (byte) minor, 0x00, (byte) state, 0x00,
                0x10, 0x20, 0x30, 0x40, 0x50, 0x00 /* rssi threshold */, (byte) rightBattery, 90 /* left */,
                70 /* box */, (byte) advNumber};
        byte[] record = new byte[3 + 4 + serviceData.length];
        record[0] = 2; record[1] = 0x01; record[2] = 0x06;
        record[3] = (byte) (3 + serviceData.length); record[4] = 0x16; record[5] = 0x2D; record[6] = (byte) 0xFD;
        System.arraycopy(serviceData, 0, record, 7, serviceData.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -40, SystemClock.elapsedRealtimeNanos());
    }

    @Test
    public void advertisementOfKnownHeadsetOpensPopupUnknownIsIgnored() throws Exception {
        MiuiFastConnectService service = (MiuiFastConnectService) HeadsetAuth.bluetoothOn(mApp, MiuiFastConnectService.class)[0];
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        for (int i = 0; i < 100 && scanner.getScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, scanner.getScanCallbacks().size());

        assertNull(feedAndWaitForPopup(scanner, advertisement("22:33:44:55:66:77", 0x7F, 0x00)));

        Intent popup = feedAndWaitForPopup(scanner, advertisement(HEADSET, 0x01, 0x00));
        assertNotNull(popup);
        assertEquals("com.android.bluetooth.FAST_CONNECT_DEVICE", popup.getAction());
        assertEquals(MiuiFastConnectActivity.class.getName(), popup.getComponent().getClassName());
        byte[] data = popup.getByteArrayExtra("headset_miui_data");
        MiuiAdvDataInfoV2 info = new MiuiAdvDataInfoV2();
        info.setAdvData(data);
        assertEquals("0201010000", info.getDeviceId());
        assertEquals(HEADSET, info.getMacAddress());
        assertEquals(80, data[6]);
        service.onDestroy();
    }
    /** Records the pop-up's callbacks as "state ADDRESS STATE" and "bond ADDRESS STATE". */
    private static class Client extends FastConnectClientCallbackStub {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void deviceConnectionState(String address, int state, String name) {
            events.add("state " + address + " " + state);
        }

        @Override
        public void deviceBondStateUpdate(String address, int bondState) {
            events.add("bond " + address + " " + bondState);
        }

        @Override
        public void deviceBleAdvDataUpdate(String address, BluetoothDevice device, byte[] adv, byte[] data) {
            events.add("adv " + address + " " + adv[6]);
        }

        @Override
        public void deviceBatteryStateUpdate(String address, boolean box, int reserved, int left, int right, int cas) {
        }

        @Override
        public void closeDialog() {
            events.add("close");
        }

        String next() throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper();
                String event = events.poll(20, TimeUnit.MILLISECONDS);
                if (event != null) {
                    return event;
                }
            }
            return null;
        }
    }

    private void sendBond(int bondState) {
        sendBond(HEADSET, bondState);
    }

    private void sendBond(String address, int bondState) {
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mAdapter.getRemoteDevice(address));
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState);
        mApp.sendBroadcast(intent);
    }

    /** Starts the service, shows the pop-up for the headset and binds a client to it as the pop-up does. */
    private FastConnectService popupClient(Client client) throws Exception {
        HeadsetAuth.bluetoothOn(mApp, MiuiFastConnectService.class);
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        for (int i = 0; i < 100 && scanner.getScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertNotNull(feedAndWaitForPopup(scanner, advertisement(HEADSET, 0x01, 0x00)));
        FastConnectService binder = FastConnectServiceStub.asInterface(
                MiuiFastConnectService.getInstance().onBind(new Intent()));
        binder.register(client);
        for (int i = 0; i < 100 && MiuiFastConnectStateMachine.getInstance().getDialogState() != 1; i++) {
            Thread.sleep(20);
        }
        return binder;
    }

    @Test
    public void secondAdvertisementOfConnectedHeadsetUpdatesItsBatteryWithoutNewPopup() throws Exception {
        Client client = new Client();
        FastConnectService binder = popupClient(client);
        binder.startPairAndConnect(HEADSET, false, false);
        Intent a2dp = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        a2dp.putExtra(BluetoothDevice.EXTRA_DEVICE, mAdapter.getRemoteDevice(HEADSET));
        a2dp.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        mApp.sendBroadcast(a2dp);
        assertEquals("state " + HEADSET + " 2", client.next());
        client.events.clear();

        // Once connected the service scans again after a second.
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        for (int i = 0; i < 100 && !scanner.getScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        for (int i = 0; i < 100 && scanner.getScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertNull(feedAndWaitForPopup(scanner, advertisement(HEADSET, 0x01, 0x00, 40)));
        String event;
        do {
            event = client.next();
        } while (event != null && !event.startsWith("adv "));
        assertEquals("adv " + HEADSET + " 40", event);
        MiuiFastConnectService.getInstance().onDestroy();
    }

    private static String record(String deviceId, boolean disabled) {
        return "<device_" + deviceId + "><deviceId>" + deviceId + "</deviceId><version>1</version><disabled>"
                + disabled + "</disabled><region>[CN]</region><type>1</type><build>stable</build></device_" + deviceId + ">";
    }

    @Test
    public void cloudControlListDecidesWhichHeadsetsPopUp() throws Exception {
        // The cloud's fast connect module, as the system keeps it, and the record list it downloaded.
        Settings.Global.putString(mApp.getContentResolver(), "cloud_data_fastConnectModule",
                "[{\"version\":1,\"majorVersion\":1,\"minorVersion\":1,\"disabled\":false,"
                + "\"buildTime\":\"2020-01-01 00:00:00\",\"buildType\":\"stable\",\"autoUpdateData\":false,"
                + "\"delaySyncTime\":1}]");
        File base = new File(mApp.getFilesDir(), "fc_resources");
        File records = new File(base, "00000000");
        records.mkdirs();
        File other = new File(base, Constants.MIUI_DEVICE_ID_CLOUD_CONTROL);
        other.mkdirs();
        Files.write(new File(other, "fc_nearbywhitelist.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(records, "resource_record.xml").toPath(), ("<cloudControlRecord>" + record("00000000", false)
                + record("0201030005", false).replace("<type>1</type>", "<type>3</type><deviceName>My buds</deviceName>"
                        + "<rssi>-100</rssi><product>[ALL]</product><allow_sync>true</allow_sync><active_pull>false</active_pull>"
                        + "<bucket></bucket><use_cdn>false</use_cdn><layout>3</layout><tws_headset>true</tws_headset>")
                + record("0201030006", true) + "</cloudControlRecord>")
                .getBytes(StandardCharsets.UTF_8));

        HeadsetAuth.bluetoothOn(mApp, MiuiFastConnectService.class);
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        for (int i = 0; i < 100 && scanner.getScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertNull(feedAndWaitForPopup(scanner, advertisement("22:33:44:55:66:77", 0x03, 0x06)));
        Intent popup = feedAndWaitForPopup(scanner, advertisement(HEADSET, 0x03, 0x05));
        assertNotNull(popup);
        MiuiAdvDataInfoV2 info = new MiuiAdvDataInfoV2();
        info.setAdvData(popup.getByteArrayExtra("headset_miui_data"));
        assertEquals("0201030005", info.getDeviceId());

        // The pop-up opens on the service's intent; its dialog is drawn from the plugin split's own
        // resources (package 0x81), which the app loaded when it installed the split at start.
        // The system hands the pop-up the running service's binder when it binds.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, MiuiFastConnectService.class),
                MiuiFastConnectService.getInstance().onBind(new Intent()));
        MiuiFastConnectController controller =
                Robolectric.buildActivity(MiuiFastConnectActivity.class, popup).setup().get().mFastConnectController;
        ShadowLooper.idleMainLooper();
        assertTrue(controller.mAlert.isShowing());
        assertEquals("Found My buds", ((TextView) controller.mView.findViewById(0x81060048)).getText().toString());
        MiuiFastConnectService.getInstance().onDestroy();
    }

    /** A headset's entry in the cloud record: its name, the pop-up layout it is shown in and the bucket of its resources. */
    private static String headsetRecord(String deviceId, String name, int layout) {
        return record(deviceId, false).replace("<type>1</type>", "<type>3</type><deviceName>" + name + "</deviceName>"
                + "<rssi>-100</rssi><product>[ALL]</product><allow_sync>true</allow_sync><active_pull>false</active_pull>"
                + "<bucket>bluetoothencrypt</bucket><use_cdn>false</use_cdn><layout>" + layout + "</layout><tws_headset>true</tws_headset>");
    }

    /**
     * The cloud record the loopback resource server hands out, with the headset's entry (layout 3)
     * and those of headsets 0201030000, 0201030001 and 0201030004, shown in layouts 0, 1 and 4.
     */
    private static final String CLOUD_RECORD = "<cloudControlRecord>" + record("00000000", false).replace("<type>1</type>",
            "<type>2</type><deviceName></deviceName><rssi>-100</rssi><product>[ALL]</product><allow_sync>true</allow_sync>"
                    + "<active_pull>true</active_pull><bucket>bluetoothencrypt</bucket><use_cdn>true</use_cdn>")
            + headsetRecord("0201030005", "My buds", 3) + headsetRecord("0201030000", "Buds 0", 0)
            + headsetRecord("0201030001", "Buds 1", 1) + headsetRecord("0201030004", "Buds 4", 4)
            + "</cloudControlRecord>";

    private static byte[] zip(String name, String text) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * With fast connect switched on and the terms agreed, the plug-in's service fetches its cloud
     * record from the resource server, here a loopback stand-in that the app.server.base setting
     * points at; the record is in place when this returns. The server's requests go to requests.
     */
    private HttpServer startServiceWithCloudRecord(java.util.List<String> requests) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Global.putInt(mApp.getContentResolver(), "device_provisioned", 1);
        Settings.Global.putInt(mApp.getContentResolver(), "clause_agreed", 1);
        // The cloud's fast connect module, as the system keeps it.
        Settings.Global.putString(mApp.getContentResolver(), "cloud_data_fastConnectModule",
                "[{\"version\":1,\"majorVersion\":1,\"minorVersion\":1,\"disabled\":false,"
                + "\"buildTime\":\"2020-01-01 00:00:00\",\"buildType\":\"stable\",\"autoUpdateData\":false,"
                + "\"delaySyncTime\":1}]");
        byte[] records = zip("resource_record.xml", CLOUD_RECORD);
        byte[] whitelist = zip("fc_nearbywhitelist.json", "{}");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = path.endsWith("/00000000.zip") ? records
                    : path.endsWith("/" + Constants.MIUI_DEVICE_ID_CLOUD_CONTROL + ".zip") ? whitelist : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(ServerHost.SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        HeadsetAuth.bluetoothOn(mApp, MiuiFastConnectService.class);
        File record = new File(mApp.getFilesDir(), "fc_resources/00000000/resource_record.xml");
        for (int i = 0; i < 200 && !record.exists(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        return server;
    }

    /** The pop-up the service opens for the headset, bound to the service as the system binds it, Connect tapped. */
    private ActivityController<MiuiFastConnectActivity> openPopupAndTapConnect() throws Exception {
        return openPopupAndTapConnect(HEADSET, 0x05, "My buds");
    }

    /** The same for the headset of the given address, device id 02010300 + minor, and name (each its own advertisement number). */
    private ActivityController<MiuiFastConnectActivity> openPopupAndTapConnect(String address, int minor, String name)
            throws Exception {
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        for (int i = 0; i < 100 && scanner.getScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The headset advertises until the service, once it has applied the fetched record, answers.
        Intent popup = null;
        for (int i = 0; i < 5 && popup == null; i++) {
            popup = feedAndWaitForPopup(scanner, advertisement(address, 0x03, minor, 80, 0xC2, 0x07 + minor));
        }
        assertNotNull(popup);
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, MiuiFastConnectService.class),
                MiuiFastConnectService.getInstance().onBind(new Intent()));
        ActivityController<MiuiFastConnectActivity> activity = Robolectric.buildActivity(MiuiFastConnectActivity.class, popup).setup();
        MiuiFastConnectController controller = activity.get().mFastConnectController;
        for (int i = 0; i < 100 && MiuiFastConnectStateMachine.getInstance().getDialogState() != 1; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("Found " + name, title(controller));
        controller.mAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The phone starts pairing the account key headset over GATT.
        BluetoothDevice headset = mAdapter.getRemoteDevice(address);
        for (int i = 0; i < 200 && shadowOf(headset).getBluetoothGatts().isEmpty(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(headset).getBluetoothGatts().size());
        return activity;
    }

    private static String title(MiuiFastConnectController controller) {
        return ((TextView) controller.mView.findViewById(0x81060048)).getText().toString();
    }

    /**
     * Runs the main looper and the service's threads until the machine is in the given state
     * (0 Scanning, 1 UIDisplaying, 2 Connecting, 3 Connected, 4 Resetting) or 10 s pass.
     */
    private static void waitForState(int state) throws InterruptedException {
        for (int i = 0; i < 200 && MiuiFastConnectStateMachine.getInstance().getDialogState() != state; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void popUpConnectBondsConnectsAndShowsSuccess() throws Exception {
        java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
        HttpServer server = startServiceWithCloudRecord(requests);
        try {
            assertTrue(requests.contains("/bluetoothencrypt/fast_connect/00000000.zip"));
            MiuiFastConnectController controller = openPopupAndTapConnect().get().mFastConnectController;
            sendBond(BluetoothDevice.BOND_BONDING);
            shadowOf(mAdapter.getRemoteDevice(HEADSET)).setBondState(BluetoothDevice.BOND_BONDED);
            sendBond(BluetoothDevice.BOND_BONDED);
            shadowOf(mA2dp).addDevice(mAdapter.getRemoteDevice(HEADSET), BluetoothProfile.STATE_CONNECTED);
            Intent a2dp = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            a2dp.putExtra(BluetoothDevice.EXTRA_DEVICE, mAdapter.getRemoteDevice(HEADSET));
            a2dp.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
            mApp.sendBroadcast(a2dp);
            waitForState(3 /* Connected */);
            assertEquals(3, MiuiFastConnectStateMachine.getInstance().getDialogState());
            // The success view: the headset's name and Done.
            for (int i = 0; i < 100 && !"Done".contentEquals(controller.mAlert.getButton(DialogInterface.BUTTON_POSITIVE).getText()); i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertEquals("Done", controller.mAlert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("My buds", title(controller));
            // The success content shows the headset's battery from the advertisement (right 80).
            assertEquals(android.view.View.VISIBLE, controller.mView.findViewById(R.id.fc_dialog_connect_content_2).getVisibility());
            assertEquals("80%", ((TextView) controller.mView.findViewById(R.id.fc_dialog_connected_success_battery_percent)).getText().toString());
            assertTrue(requests.toString(), requests.contains("/bluetoothencrypt/fast_connect/0201030005.zip"));
            // The machine checks the connection again a while later: the radio still has the headset.
            for (int i = 0; i < 30; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            assertEquals(3, MiuiFastConnectStateMachine.getInstance().getDialogState());
            assertEquals("Done", controller.mAlert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            MiuiFastConnectService.getInstance().onDestroy();
            System.clearProperty(ServerHost.SETTING);
            server.stop(0);
        }
    }

    /**
     * Records of layouts 0 (the default), 1 and 4 open the pop-up the plug-in inflates by those
     * layouts' names, one headset after another: "Found" with the headset's name, Connect shows
     * Connecting, and once A2DP and HFP are connected the success view; layout 1 shows the
     * headsets' batteries there (layouts 0 and 4 show none, as the code has it).
     */
    @Test
    public void popUpOfLayoutsZeroOneAndFourConnectsAndShowsSuccess() throws Exception {
        BluetoothHeadset hfp = ReflectionHelpers.callConstructor(BluetoothHeadset.class,
                ClassParameter.from(Context.class, mApp), ClassParameter.from(BluetoothAdapter.class, mAdapter));
        shadowOf(mAdapter).setProfileProxy(BluetoothProfile.HEADSET, hfp);
        HttpServer server = startServiceWithCloudRecord(new java.util.concurrent.CopyOnWriteArrayList<>());
        try {
            for (int layout : new int[]{0, 1, 4}) {
                String address = "11:22:33:44:55:7" + layout;
                ActivityController<MiuiFastConnectActivity> activity = openPopupAndTapConnect(address, layout, "Buds " + layout);
                MiuiFastConnectController controller = activity.get().mFastConnectController;
                assertEquals("Connecting", ((TextView) controller.mView.findViewById(0x81060043)).getText().toString());
                BluetoothDevice headset = mAdapter.getRemoteDevice(address);
                sendBond(address, BluetoothDevice.BOND_BONDING);
                shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
                sendBond(address, BluetoothDevice.BOND_BONDED);
                shadowOf(mA2dp).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
                shadowOf(hfp).addConnectedDevice(headset);
                for (String action : new String[]{BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED}) {
                    mApp.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                            .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
                }
                waitForState(3 /* Connected */);
                for (int i = 0; i < 100 && !"Done".contentEquals(controller.mAlert.getButton(DialogInterface.BUTTON_POSITIVE).getText()); i++) {
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                }
                assertEquals("Done", controller.mAlert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
                assertEquals("Buds " + layout, title(controller));
                if (layout == 1) {
                    // The right headset's battery from the advertisement (80).
                    assertEquals("80%", ((TextView) controller.mView.findViewById(0x81060054)).getText().toString());
                } else {
                    assertEquals(android.view.View.VISIBLE, controller.mView.findViewById(R.id.fc_dialog_connect_content_2).getVisibility());
                }
                // Done closes the pop-up; the service scans again for the next headset.
                controller.mAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                com.android.bluetooth.ble.app.FastConnectServiceTest.destroyPopupProcess(activity);
            }
        } finally {
            MiuiFastConnectService.getInstance().onDestroy();
            System.clearProperty(ServerHost.SETTING);
            server.stop(0);
        }
    }

    @Test
    public void popUpClosedDuringAConnectLeavesTheServiceScanning() throws Exception {
        HttpServer server = startServiceWithCloudRecord(new java.util.concurrent.CopyOnWriteArrayList<>());
        try {
            ActivityController<MiuiFastConnectActivity> activity = openPopupAndTapConnect();
            // The service stops scanning while it connects.
            ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
            waitFor(() -> scanner.getScanCallbacks().isEmpty());
            assertTrue(scanner.getScanCallbacks().isEmpty());
            // The user gives up and closes the pop-up: the machine leaves the headset and scans on.
            activity.get().mFastConnectController.mAlert.cancel();
            ShadowLooper.idleMainLooper();
            com.android.bluetooth.ble.app.FastConnectServiceTest.destroyPopupProcess(activity);
            waitFor(() -> !scanner.getScanCallbacks().isEmpty());
            assertEquals(1, scanner.getScanCallbacks().size());
        } finally {
            MiuiFastConnectService.getInstance().onDestroy();
            System.clearProperty(ServerHost.SETTING);
            server.stop(0);
        }
    }

    @Test
    public void popUpBroughtBackToTheFrontKeepsOneReceiver() throws Exception {
        HttpServer server = startServiceWithCloudRecord(new java.util.concurrent.CopyOnWriteArrayList<>());
        try {
            ActivityController<MiuiFastConnectActivity> activity = openPopupAndTapConnect();
            activity.pause().stop().restart().start().resume();
            assertEquals(1, shadowOf(mApp).getRegisteredReceivers().stream()
                    .filter(w -> w.broadcastReceiver instanceof MiuiFastConnectController.FastConnectReceiver).count());
        } finally {
            MiuiFastConnectService.getInstance().onDestroy();
            System.clearProperty(ServerHost.SETTING);
            server.stop(0);
        }
    }

    @Test
    public void popUpShowsBondFailureAndTheMachineGoesIdleWhenClosed() throws Exception {
        HttpServer server = startServiceWithCloudRecord(new java.util.concurrent.CopyOnWriteArrayList<>());
        try {
            ActivityController<MiuiFastConnectActivity> activity = openPopupAndTapConnect();
            MiuiFastConnectController controller = activity.get().mFastConnectController;
            // The text the pop-up's connecting view shows, as it shows it (with no headset name).
            assertEquals("Connecting", activity.get().getString(controller.mTextConnectingHeadset));
            sendBond(BluetoothDevice.BOND_BONDING);
            sendBond(BluetoothDevice.BOND_NONE);
            // The pop-up gives the headset a last 5 s to come back before it shows the failure.
            for (int i = 0; i < 200 && !"Could not connect My buds".equals(title(controller)); i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertEquals("Could not connect My buds", title(controller));
            // The user closes the pop-up; the system destroys it, and the machine scans again.
            controller.mAlert.cancel();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.get().isFinishing());
            com.android.bluetooth.ble.app.FastConnectServiceTest.destroyPopupProcess(activity);
            waitForState(0 /* Scanning */);
            assertEquals(0, MiuiFastConnectStateMachine.getInstance().getDialogState());
            // The pop-up's process, which exits as it closes, is the UI process, not the services' one.
            assertEquals(mApp.getPackageName() + ":ui", mApp.getPackageManager()
                    .getActivityInfo(new ComponentName(mApp, MiuiFastConnectActivity.class), 0).processName);
        } finally {
            MiuiFastConnectService.getInstance().onDestroy();
            System.clearProperty(ServerHost.SETTING);
            server.stop(0);
        }
    }
}
