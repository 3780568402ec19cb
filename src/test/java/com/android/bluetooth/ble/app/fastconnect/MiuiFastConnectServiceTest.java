package com.android.bluetooth.ble.app.fastconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import com.android.bluetooth.ble.app.FastConnectClientCallbackStub;
import com.android.bluetooth.ble.app.FastConnectService;
import com.android.bluetooth.ble.app.FastConnectServiceStub;
import java.io.File;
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
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Job 1: with Bluetooth on the plug-in's fast connect service scans; a made-up fast pair
 * advertisement of a known headset is parsed into its device id and battery and opens the pop-up,
 * while the advertisement of an unknown device is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiFastConnectServiceTest {
    private static final String HEADSET = "11:22:33:44:55:66";
    private BluetoothAdapter mAdapter;
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(mAdapter).setEnabled(true);
        shadowOf(mAdapter).setAddress("AA:BB:CC:DD:EE:FF");
        // The system's Bluetooth app, which the plug-in addresses its broadcasts to.
        shadowOf(mApp.getPackageManager()).setPackagesForUid(Process.BLUETOOTH_UID, "com.android.bluetooth");
    }

    /** Flags, then the fast pair service data (UUID 0xFD2D) of a headset with the given id bytes. */
    private static ScanResult advertisement(String address, int family, int minor) {
        return advertisement(address, family, minor, 80);
    }

    private static ScanResult advertisement(String address, int family, int minor, int rightBattery) {
        byte[] serviceData = {0x01, (byte) family, (byte) minor, 0x00, 0x02 /* box open */, 0x00,
                0x10, 0x20, 0x30, 0x40, 0x50, 0x00 /* rssi threshold */, (byte) rightBattery, 90 /* left */,
                70 /* box */, 0x07 /* adv number */};
        byte[] record = new byte[3 + 4 + serviceData.length];
        record[0] = 2; record[1] = 0x01; record[2] = 0x06;
        record[3] = (byte) (3 + serviceData.length); record[4] = 0x16; record[5] = 0x2D; record[6] = (byte) 0xFD;
        System.arraycopy(serviceData, 0, record, 7, serviceData.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -40, SystemClock.elapsedRealtimeNanos());
    }

    private Intent feedAndWaitForPopup(ShadowBluetoothLeScanner scanner, ScanResult result) throws Exception {
        // The radio reports the advertisement to the scan the service started.
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(mApp).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void advertisementOfKnownHeadsetOpensPopupUnknownIsIgnored() throws Exception {
        MiuiFastConnectService service = Robolectric.setupService(MiuiFastConnectService.class);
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
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mAdapter.getRemoteDevice(HEADSET));
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState);
        mApp.sendBroadcast(intent);
    }

    /** Starts the service, shows the pop-up for the headset and binds a client to it as the pop-up does. */
    private FastConnectService popupClient(Client client) throws Exception {
        Robolectric.setupService(MiuiFastConnectService.class);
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
    public void tapConnectBondsAndConnectsThroughTheBroadcasts() throws Exception {
        Client client = new Client();
        FastConnectService binder = popupClient(client);
        assertEquals(1, MiuiFastConnectStateMachine.getInstance().getDialogState());

        binder.startPairAndConnect(HEADSET, false, false);
        sendBond(BluetoothDevice.BOND_BONDING);
        assertEquals("state " + HEADSET + " 1", client.next());

        Intent a2dp = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        a2dp.putExtra(BluetoothDevice.EXTRA_DEVICE, mAdapter.getRemoteDevice(HEADSET));
        a2dp.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        mApp.sendBroadcast(a2dp);
        assertEquals("state " + HEADSET + " 2", client.next());
        for (int i = 0; i < 100 && MiuiFastConnectStateMachine.getInstance().getDialogState() != 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, MiuiFastConnectStateMachine.getInstance().getDialogState());
        MiuiFastConnectService.getInstance().onDestroy();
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

        Robolectric.setupService(MiuiFastConnectService.class);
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

    @Test
    public void bondFailureReportsTheDisconnectToTheClient() throws Exception {
        Client client = new Client();
        FastConnectService binder = popupClient(client);

        binder.startPairAndConnect(HEADSET, false, false);
        sendBond(BluetoothDevice.BOND_BONDING);
        assertEquals("state " + HEADSET + " 1", client.next());
        sendBond(BluetoothDevice.BOND_NONE);
        assertEquals("state " + HEADSET + " 0", client.next());

        binder.unregister(client);
        for (int i = 0; i < 100 && MiuiFastConnectStateMachine.getInstance().getDialogState() != 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, MiuiFastConnectStateMachine.getInstance().getDialogState());
        MiuiFastConnectService.getInstance().onDestroy();
    }
}
