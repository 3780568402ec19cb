package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.bluetooth.ble.app.CloudControlTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.widget.TextView;

import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Scanning and pairing through the base app's own fast connect service. With Bluetooth on it
 * scans; a made-up fast connect advertisement (Xiaomi manufacturer data) of a known headset is
 * parsed into its device id and opens the pop-up, an unknown one is ignored. An account key
 * headset's advertisement runs through the state machine; on the tap the phone pairs it over GATT
 * (MiuiFastConnectV2), bonds its classic address and follows the bond and profile broadcasts to
 * Connected; a bond failure is shown in the pop-up and the machine goes idle again once it closes.
 * The pop-up is the one the service opens, on the record the service fetched from the loopback
 * resource server; other tests register their own client through the service's binder.
 */
@RunWith(RobolectricTestRunner.class)
public class FastConnectServiceTest {
    private static final String HEADSET = "11:22:33:44:55:66";
    private static final String CLASSIC = "66:55:44:33:22:11";
    private BluetoothAdapter mAdapter;
    private BluetoothGatt mGatt;
    private BluetoothA2dp mA2dp;
    private BluetoothHeadset mHeadset;
    private Application mApp;

    /**
     * The headset's resource package on the loopback resource server: its record (a dynamic
     * picture for the find view) and that picture, a 7 x 3 image.
     */
    private static byte[] headsetResources() throws Exception {
        String record = "<r><device_0201010000><deviceId>0201010000</deviceId><version>1</version><disabled>false</disabled>"
                + "<disable_dynamic>false</disable_dynamic><type>2</type><picture_suffix>.png</picture_suffix><find>1</find>"
                + "<connecting>0</connecting><connected>0</connected><reset>0</reset><interval_find>0</interval_find>"
                + "<interval_connecting>0</interval_connecting><interval_connected>0</interval_connected>"
                + "<interval_reset>0</interval_reset><interval_animation_check>0</interval_animation_check>"
                + "<interval_alpha_animation>0</interval_alpha_animation><find_index_zero>false</find_index_zero>"
                + "<go_connecting_direct>false</go_connecting_direct><use_background_picture>false</use_background_picture>"
                + "<deviceName>My buds</deviceName><layout>1</layout><tws_headset>true</tws_headset>"
                + "<has_more_settings>false</has_more_settings><find_animation_one_shot>false</find_animation_one_shot>"
                + "</device_0201010000></r>";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(7, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return CloudControlTest.zip("resource_record.xml", record, "fc_0201010000_1000.png", png.toByteArray());
    }

    private LoopbackServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The cloud's record names the account key headset, whose resources the server also has.
        mServer = CloudControlTest.serveRecord(mApp, CloudControlTest.device("0201010000", "[CN]", "My buds"));
        mServer.putFile(CloudControlTest.zipPath("0201010000"), headsetResources());
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(mAdapter).setAddress("AA:BB:CC:DD:EE:FF");
        // The radio's A2DP and HFP profiles, which the app asks for the headset's connection.
        mA2dp = ReflectionHelpers.callConstructor(BluetoothA2dp.class, ClassParameter.from(Context.class, mApp),
                ClassParameter.from(BluetoothAdapter.class, mAdapter));
        mHeadset = ReflectionHelpers.callConstructor(BluetoothHeadset.class, ClassParameter.from(Context.class, mApp),
                ClassParameter.from(BluetoothAdapter.class, mAdapter));
        shadowOf(mAdapter).setProfileProxy(BluetoothProfile.A2DP, mA2dp);
        shadowOf(mAdapter).setProfileProxy(BluetoothProfile.HEADSET, mHeadset);
    }

    /** Flags, then manufacturer data 0x038F holding the fast connect record of a headset (type 0x0101xx). */
    private static ScanResult advertisement(String address, int type, int minor, int advNumber) {
        return advertisement(address, 0x16, 0x01, type, minor, advNumber);
    }

    /** The same with the record's header byte and its two type bytes. */
    private static ScanResult advertisement(String address, int header, int type1, int type2, int minor, int advNumber) {
        byte[] data = new byte[24];
        data[0] = (byte) header;
        data[1] = (byte) type1;
        data[2] = (byte) type2;
        data[4] = 0x02; // satellite (box open)
        data[5] = (byte) minor;
        // Right headset's classic address at 11..16 (order 1, 0, 2, 5, 4, 3)
        byte[] mac = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        data[11] = mac[1]; data[12] = mac[0]; data[13] = mac[2];
        data[14] = mac[5]; data[15] = mac[4]; data[16] = mac[3];
        data[17] = (byte) advNumber;
        byte[] record = new byte[3 + 4 + data.length];
        record[0] = 2; record[1] = 0x01; record[2] = 0x06;
        record[3] = (byte) (3 + data.length); record[4] = (byte) 0xFF; record[5] = (byte) 0x8F; record[6] = 0x03;
        System.arraycopy(data, 0, record, 7, data.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -40, SystemClock.elapsedRealtimeNanos());
    }

    /** The radio reports the advertisement to the scan the service started; the pop-up the app then opens, if any. */
    public static Intent feedAndWaitForPopup(ShadowBluetoothLeScanner scanner, ScanResult result) throws Exception {
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void advertisementOfKnownHeadsetOpensPopupUnknownIsIgnored() throws Exception {
        MiuiFastConnectService service = (MiuiFastConnectService) HeadsetAuth.bluetoothOn(mApp, MiuiFastConnectService.class)[0];
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        // The service starts its scan 500 ms after the start command.
        for (int i = 0; i < 100 && scanner.getScanCallbacks().isEmpty(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(1, scanner.getScanCallbacks().size());

        assertNull(feedAndWaitForPopup(scanner, advertisement("22:33:44:55:66:77", 0x7F, 0x01, 1)));

        Intent popup = feedAndWaitForPopup(scanner, advertisement(HEADSET, 0x20, 0x01, 2));
        assertNotNull(popup);
        assertEquals("com.android.bluetooth.FAST_CONNECT_DEVICE", popup.getAction());
        assertEquals(MiuiFastConnectActivity.class.getName(), popup.getComponent().getClassName());
        byte[] data = popup.getByteArrayExtra("headset_miui_data");
        assertEquals("0101200001", BleAdvertisementUtil.buildDeviceKey(BleAdvertisementUtil.parseTypeId(data), BleAdvertisementUtil.parseFeatureFlags(data)));
        assertEquals(HEADSET, popup.getStringArrayExtra("headset_addresses")[0]);
        assertEquals(HEADSET, ((BluetoothDevice) popup.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress());
        service.onDestroy();
    }

    /**
     * On a phone with the Black Shark feature, the built-in service opens the Black Shark headset's
     * own pop-up (type 33, feature 1) with its title, Connect and Cancel.
     */
    @Test
    public void blackSharkHeadsetOpensItsPopUp() throws Exception {
        org.robolectric.shadows.ShadowSystemProperties.override("ro.miui.feature.support_blackshark_fast_connect", "true");
        MiuiFastConnectService service = (MiuiFastConnectService) HeadsetAuth.bluetoothOn(mApp, MiuiFastConnectService.class)[0];
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        waitFor(() -> !scanner.getScanCallbacks().isEmpty());
        // Header 0x4D: byte 2 is the sum of bytes 3 to 10 (box open, feature 1), so the subtype is 0.
        Intent popupIntent = feedAndWaitForPopup(scanner, advertisement(HEADSET, 0x4D, 33, 0x03, 0x01, 1));
        assertNotNull(popupIntent);
        Intent bind = new Intent(mApp, MiuiFastConnectService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        MiuiFastConnectActivity popup = Robolectric.buildActivity(MiuiFastConnectActivity.class, popupIntent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.mController instanceof BlackSharkPopup);
        assertTrue(popup.mController.dialog.isShowing());
        assertEquals("Found Left earpiece", text(popup, R.id.headset_connect_title));
        assertEquals("Connect", popup.mController.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", popup.mController.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        service.onDestroy();
    }

    /** Records the pop-up's callbacks as "state ADDRESS STATE" and "close". */
    private static class Client extends FastConnectClientCallbackStub {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void deviceConnectionState(String address, int state, String name) {
            events.add("state " + address + " " + state);
        }

        @Override
        public void deviceBondStateUpdate(String address, int bondState) {
        }

        @Override
        public void deviceBleAdvDataUpdate(String address, BluetoothDevice device, byte[] adv, byte[] data) {
        }

        @Override
        public void deviceBatteryStateUpdate(String address, boolean box, int reserved, int left, int right, int cas) {
        }

        @Override
        public void closeDialog() {
            events.add("close");
        }

        /** The next event, letting the service's threads and clock run meanwhile. */
        String next() throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                String event = events.poll(60, TimeUnit.MILLISECONDS);
                if (event != null) {
                    return event;
                }
            }
            return null;
        }
    }

    /** The fast pair service data (UUID 0xFD2D) of an account key headset, device id 0201010000. */
    private static ScanResult fastPairAdvertisement(String address) {
        return fastPairAdvertisement(address, 80, 90, 70);
    }

    /** The same headset advertising its right, left and case batteries. */
    private static ScanResult fastPairAdvertisement(String address, int right, int left, int box) {
        return fastPairAdvertisement(address, right, left, box, 0x07);
    }

    /** The headset counts its advertisements: a new number marks a new one (the box opened again). */
    private static ScanResult fastPairAdvertisement(String address, int right, int left, int box, int advNumber) {
        byte[] serviceData = {0x01, 0x01, 0x00, 0x00, 0x02 /* box open */, 0x00,
                0x10, 0x20, 0x30, 0x40, 0x50, 0x00, (byte) right, (byte) left, (byte) box, (byte) advNumber};
        byte[] record = new byte[3 + 4 + serviceData.length];
        record[0] = 2; record[1] = 0x01; record[2] = 0x06;
        record[3] = (byte) (3 + serviceData.length); record[4] = 0x16; record[5] = 0x2D; record[6] = (byte) 0xFD;
        System.arraycopy(serviceData, 0, record, 7, serviceData.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -40, SystemClock.elapsedRealtimeNanos());
    }

    private static Intent bondState(BluetoothDevice device, int state) {
        return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
    }

    private void broadcast(Intent intent) {
        mApp.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, android.os.ParcelUuid uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(AdvDataUtils.CLIENT_CONFIG_DESCRIPTOR.getUuid(), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    /**
     * Up to the bond: the account key headset's advertisement opens the pop-up through the state
     * machine, the pop-up registers, the user taps connect, and the headset answers key-based
     * pairing over GATT with its classic address, which the phone then bonds.
     */
    private BluetoothDevice pairUpToBond(MiuiFastConnectService service, Client client) throws Exception {
        return pairUpToBond(service, client, true);
    }

    /** With rightKey false the headset answers with a key other than the account key shared. */
    private BluetoothDevice pairUpToBond(MiuiFastConnectService service, Client client, boolean rightKey) throws Exception {
        assertNotNull(advertiseHeadset());
        FastConnectService binder = (FastConnectService) service.onBind(new Intent());
        binder.register(client);
        FastConnectStateMachine stateMachine = MiuiFastConnectService.getStateMachine(service);
        waitFor(() -> stateMachine.getStateIndex() == 1);
        assertEquals(1, stateMachine.getStateIndex());
        binder.startPairAndConnect(HEADSET, false, false);
        assertEquals("state " + HEADSET + " 1", client.next());
        return answerKeyBasedPairing(rightKey);
    }

    /** Waits for the service's scan, then the account key headset advertises; the pop-up intent or null. */
    private Intent advertiseHeadset() throws Exception {
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        waitFor(() -> !scanner.getScanCallbacks().isEmpty());
        return feedAndWaitForPopup(scanner, fastPairAdvertisement(HEADSET));
    }

    /**
     * The headset's side of key-based pairing over the GATT connection the phone opened: it
     * answers with its classic address, which the phone then bonds; that device is returned.
     */
    private BluetoothDevice answerKeyBasedPairing(boolean rightKey) throws Exception {
        BluetoothDevice ble = mAdapter.getRemoteDevice(HEADSET);
        waitFor(() -> !shadowOf(ble).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(ble).getBluetoothGatts().get(shadowOf(ble).getBluetoothGatts().size() - 1);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        BluetoothGattService fastPair = new BluetoothGattService(AdvDataUtils.HEADSET_SERVICE_UUID.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic kbp = characteristic(fastPair, AdvDataUtils.KEY_BASED_PAIRING);
        characteristic(fastPair, AdvDataUtils.PASSKEY);
        characteristic(fastPair, AdvDataUtils.ACCOUNT_KEY);
        shadowOf(gatt).addDiscoverableService(fastPair);
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        waitFor(() -> kbp.getValue() != null && Arrays.equals(kbp.getValue(), shadowOf(gatt).getLatestWrittenBytes()));
        byte[] secret = MiuiFastConnectV2.getSecretKey(MiuiFastConnectV2.getInstance());
        byte[] request = AesCipherUtil.decrypt(shadowOf(gatt).getLatestWrittenBytes(), secret);
        // Request type 0x00, flags, then the headset's LE address.
        assertEquals("00001122334455", BluetoothUtil.toHexString(request).substring(0, 14));
        byte[] response = {0x01, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11, 9, 9, 9, 9, 9, 9, 9, 9, 9};
        byte[] key = rightKey ? secret : new byte[16];
        kbp.setValue(AesCipherUtil.encrypt(response, key));
        callback.onCharacteristicChanged(gatt, kbp);
        mGatt = gatt;
        return mAdapter.getRemoteDevice(CLASSIC);
    }

    /** The system Bluetooth app offers the headset settings page, which enables the 0201010000 family. */
    private void offerHeadsetSettings() {
        ComponentName headsetSettings = new ComponentName("com.android.bluetooth", "HeadsetSettings");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(headsetSettings);
        IntentFilter filter = new IntentFilter("com.miui.bluetooth.action.MiuiFlipBudsPro");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(headsetSettings, filter);
    }

    /** With the headset settings page offered, Bluetooth on starts the fast connect service. */
    private MiuiFastConnectService startServiceWithHeadsetSettings() {
        offerHeadsetSettings();
        return (MiuiFastConnectService) HeadsetAuth.bluetoothOn(mApp, MiuiFastConnectService.class)[0];
    }

    /** The pop-up the service opened, bound to the service as the system binds it; Connect tapped. */
    private ActivityController<MiuiFastConnectActivity> openPopupAndTapConnect(MiuiFastConnectService service, Intent popupIntent) throws Exception {
        assertNotNull(popupIntent);
        // The pop-up reads the device's entry from the record the service fetched, and the picture
        // from the headset's resources, which the service fetched next as the record enables them.
        java.io.File resources = new java.io.File(mApp.getFilesDir(), "fc_resources");
        waitFor(() -> new java.io.File(resources, "0201010000/fc_0201010000_1000.png").exists());
        assertTrue(new java.io.File(resources, "00000000/resource_record.xml").exists());
        Intent bind = new Intent(mApp, MiuiFastConnectService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        ActivityController<MiuiFastConnectActivity> controller = Robolectric.buildActivity(MiuiFastConnectActivity.class, popupIntent).setup();
        MiuiFastConnectActivity popup = controller.get();
        FastConnectStateMachine stateMachine = MiuiFastConnectService.getStateMachine(service);
        waitFor(() -> popup.mController.serviceProxy != null && stateMachine.getStateIndex() == 1);
        assertEquals("UIDisplaying", FastConnectStateMachine.getCurrentStateStatic(stateMachine).toString());
        // The pop-up shows the headset's name from the record and its picture from the server.
        assertEquals("Found My buds", title(popup));
        android.graphics.drawable.Drawable picture = ((android.widget.ImageView) popup.mController.dialogView.findViewById(2131362115)).getDrawable();
        assertEquals("7x3", picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight());
        popup.mController.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return controller;
    }

    /** The system destroys the closed pop-up, whose process then exits: the test's JVM must outlive that exit. */
    public static void destroyPopupProcess(ActivityController<?> controller) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the pop-up's process exits");
            }
        });
        try {
            controller.pause().stop().destroy();
        } catch (SecurityException exited) {
            // onDestroy ends with the exit, after it has unregistered from the service.
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static String title(MiuiFastConnectActivity popup) {
        return text(popup, 2131362403);
    }

    private static String text(MiuiFastConnectActivity popup, int id) {
        return ((TextView) popup.mController.dialogView.findViewById(id)).getText().toString();
    }

    @Test
    public void connectInThePopUpBondsConnectsTheProfilesAndShowsSuccess() throws Exception {
        MiuiFastConnectService service = startServiceWithHeadsetSettings();
        MiuiFastConnectActivity popup = openPopupAndTapConnect(service, advertiseHeadset()).get();
        BluetoothDevice classic = answerKeyBasedPairing(true);

        ContentValues features = new ContentValues();
        features.put("supportfeature", "0,1,2");
        // The service keeps the headset's row once it knows the classic address and starts the bond;
        // its features are added.
        waitFor(() -> mApp.getContentResolver().update(Constants.deviceInfoUri, features, "deviceMac = ? ", new String[]{CLASSIC}) == 1);
        // The system's bond broadcasts, then the headset's profiles connect.
        broadcast(bondState(classic, BluetoothDevice.BOND_BONDING));
        shadowOf(classic).setBondState(BluetoothDevice.BOND_BONDED);
        broadcast(bondState(classic, BluetoothDevice.BOND_BONDED));
        shadowOf(mA2dp).addDevice(classic, BluetoothProfile.STATE_CONNECTED);
        shadowOf(mHeadset).addConnectedDevice(classic);
        for (String action : new String[]{BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED}) {
            broadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, classic)
                    .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING)
                    .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        }
        FastConnectStateMachine stateMachine = MiuiFastConnectService.getStateMachine(service);
        waitFor(() -> "Connected".equals(FastConnectStateMachine.getCurrentStateStatic(stateMachine).toString()));
        assertEquals("Connected", FastConnectStateMachine.getCurrentStateStatic(stateMachine).toString());
        assertEquals(4, stateMachine.getStateIndex());
        // The success view: the headset's name, Done, and Set up enabled since the headset's
        // settings page knows the headset (its features stand in the headset data provider).
        waitFor(() -> popup.mController.currentState == 3);
        assertEquals("My buds", title(popup));
        assertEquals("Done", popup.mController.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        android.widget.Button setUp = popup.mController.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Set up", setUp.getText().toString());
        assertTrue(setUp.isEnabled());
        // The advertisement's batteries: right 80 for the connected bud, the case 70; the left bud is not connected.
        assertEquals("80% 0% 70%", text(popup, 2131362417) + " " + text(popup, 2131362415) + " " + text(popup, 2131362407));

        // The connected headset advertises again: the shown pop-up takes its new batteries.
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        waitFor(() -> !scanner.getScanCallbacks().isEmpty());
        assertNull(feedAndWaitForPopup(scanner, fastPairAdvertisement(HEADSET, 55, 45, 35)));
        waitFor(() -> "55%".equals(text(popup, 2131362417)));
        assertEquals("55% 0% 35%", text(popup, 2131362417) + " " + text(popup, 2131362415) + " " + text(popup, 2131362407));
        // The machine checks the connection again 2.5 s after it got there: the radio still has the headset.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals("Connected", FastConnectStateMachine.getCurrentStateStatic(stateMachine).toString());
        assertEquals(3, popup.mController.currentState);
        service.onDestroy();
    }

    @Test
    public void bondFailureIsShownInThePopUpAndTheMachineGoesIdle() throws Exception {
        MiuiFastConnectService service = startServiceWithHeadsetSettings();
        ActivityController<MiuiFastConnectActivity> controller = openPopupAndTapConnect(service, advertiseHeadset());
        MiuiFastConnectActivity popup = controller.get();
        BluetoothDevice classic = answerKeyBasedPairing(true);
        assertEquals("Connecting My buds", text(popup, 2131362396));

        broadcast(bondState(classic, BluetoothDevice.BOND_BONDING));
        broadcast(bondState(classic, BluetoothDevice.BOND_NONE));
        waitFor(() -> popup.mController.currentState == 4);
        assertEquals("Could not connect My buds", title(popup));
        assertEquals(android.view.View.VISIBLE, popup.mController.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The user closes the pop-up; the system then destroys it, and the machine is idle again.
        popup.mController.dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isFinishing());
        destroyPopupProcess(controller);
        FastConnectStateMachine stateMachine = MiuiFastConnectService.getStateMachine(service);
        waitFor(() -> stateMachine.getStateIndex() == 0);
        assertEquals("Scanning", FastConnectStateMachine.getCurrentStateStatic(stateMachine).toString());
        service.onDestroy();
    }

    @Test
    public void keyBasedPairingAnsweredWithAnotherKeyFails() throws Exception {
        MiuiFastConnectService service = startServiceWithHeadsetSettings();
        Client client = new Client();
        BluetoothDevice classic = pairUpToBond(service, client, false);
        // The response does not decrypt to type 0x01: no bond, the pop-up hears of the failure.
        assertEquals("state " + HEADSET + " 0", client.next());
        assertEquals(BluetoothDevice.BOND_NONE, classic.getBondState());
        service.onDestroy();
    }

    @Test
    public void accountKeyFromHeadsetIsKeptAndFoundAgainByItsScrambledForm() throws Exception {
        MiuiFastConnectService service = startServiceWithHeadsetSettings();
        Client client = new Client();
        pairUpToBond(service, client);
        assertEquals("state " + HEADSET + " 1", client.next());
        MiuiFastConnectV2 v2 = MiuiFastConnectV2.getInstance();
        byte[] accountKey = {0x04, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        BluetoothGattCharacteristic accountKeyCharacteristic = mGatt.getService(AdvDataUtils.HEADSET_SERVICE_UUID.getUuid())
                .getCharacteristic(AdvDataUtils.ACCOUNT_KEY.getUuid());
        accountKeyCharacteristic.setValue(AesCipherUtil.encrypt(accountKey, MiuiFastConnectV2.getSecretKey(v2)));
        shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, accountKeyCharacteristic);
        // Pairing is reported finished, and the key is kept for the headset's classic address.
        assertEquals("state " + CLASSIC + " 1", client.next());
        String scrambled = v2.hashAccountKey(BluetoothUtil.toHexString(accountKey));
        assertEquals(10, scrambled.length());
        assertEquals(CLASSIC, v2.syncFromCloud(BluetoothUtil.hexStringToBytes(scrambled)));
        assertNull(v2.syncFromCloud(new byte[5]));
        service.onDestroy();
    }

    /**
     * An earlier pairing kept the headset's account key under its classic address; the headset now
     * advertises the key's scrambled form under its LE address, and the phone shares the kept key.
     */
    @Test
    public void headsetWithKeyKeptUnderItsClassicAddressPairsWithTheKeptKey() throws Exception {
        String accountKey = "04AABBCCDDEEFF001122334455667788";
        mApp.getSharedPreferences("miui_fast_connect_v2", Context.MODE_PRIVATE).edit().putString("ak_" + CLASSIC, accountKey).commit();
        MiuiFastConnectService service = startServiceWithHeadsetSettings();
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        waitFor(() -> !scanner.getScanCallbacks().isEmpty());
        byte[] record = fastPairAdvertisement(HEADSET).getScanRecord().getBytes();
        byte[] scrambled = BluetoothUtil.hexStringToBytes(MiuiFastConnectV2.getInstance().hashAccountKey(accountKey));
        System.arraycopy(scrambled, 0, record, 7 + 6, 5);
        assertNotNull(feedAndWaitForPopup(scanner, new ScanResult(mAdapter.getRemoteDevice(HEADSET),
                ScanRecord.parseFromBytes(record), -40, SystemClock.elapsedRealtimeNanos())));
        FastConnectService binder = (FastConnectService) service.onBind(new Intent());
        Client client = new Client();
        binder.register(client);
        FastConnectStateMachine stateMachine = MiuiFastConnectService.getStateMachine(service);
        waitFor(() -> stateMachine.getStateIndex() == 1);
        binder.startPairAndConnect(HEADSET, false, false);
        assertEquals("state " + CLASSIC + " 1", client.next());
        answerKeyBasedPairing(true);
        assertEquals(accountKey, BluetoothUtil.toHexString(MiuiFastConnectV2.getSecretKey(MiuiFastConnectV2.getInstance())));
        assertEquals("state " + CLASSIC + " 1", client.next());
        service.onDestroy();
    }

    /** The phone's pairing passkey goes to the headset; the bond is confirmed only when the headset's matches. */
    private Boolean confirmationForHeadsetPasskey(int headsetPasskey) throws Exception {
        MiuiFastConnectService service = startServiceWithHeadsetSettings();
        Client client = new Client();
        BluetoothDevice classic = pairUpToBond(service, client);
        assertEquals("state " + HEADSET + " 1", client.next());
        byte[] secret = MiuiFastConnectV2.getSecretKey(MiuiFastConnectV2.getInstance());
        BluetoothGattCharacteristic passkey = mGatt.getService(AdvDataUtils.HEADSET_SERVICE_UUID.getUuid())
                .getCharacteristic(AdvDataUtils.PASSKEY.getUuid());
        broadcast(new Intent("miui.bluetooth.ACTION_XFPS_PAIRING_REQUEST")
                .putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0x0A0B0C));
        waitFor(() -> passkey.getValue() != null && Arrays.equals(passkey.getValue(), shadowOf(mGatt).getLatestWrittenBytes()));
        byte[] seeker = AesCipherUtil.decrypt(shadowOf(mGatt).getLatestWrittenBytes(), secret);
        assertEquals("020A0B0C", BluetoothUtil.toHexString(seeker).substring(0, 8));
        byte[] provider = {0x03, (byte) (headsetPasskey >> 16), (byte) (headsetPasskey >> 8), (byte) headsetPasskey,
                5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        passkey.setValue(AesCipherUtil.encrypt(provider, secret));
        shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, passkey);
        Boolean confirmation = null;
        for (int i = 0; i < 50 && confirmation == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            confirmation = shadowOf(classic).getPairingConfirmation();
        }
        service.onDestroy();
        return confirmation;
    }

    /** The status bar (system UI), which the app reaches as the "statusbar" service: records the toasts it is handed. */
    public static class StatusBar {
        final BlockingQueue<android.os.Bundle> toasts = new LinkedBlockingQueue<>();

        public void setStatus(int what, String action, android.os.Bundle bundle) {
            toasts.add(bundle);
        }
    }

    @Test
    public void advertisementOfConnectedHeadsetUpdatesTheBatteryInTheNotification() throws Exception {
        // A MIUI 15 device: its status bar shows the connected headset's batteries.
        org.robolectric.shadows.ShadowSystemProperties.override("ro.miui.ui.version.code", "15");
        StatusBar statusBar = new StatusBar();
        shadowOf(mApp).setSystemService("statusbar", statusBar);
        // Bluetooth on starts both the headset service and the fast connect service.
        offerHeadsetSettings();
        android.app.Service[] started = HeadsetAuth.bluetoothOn(mApp,
                com.android.bluetooth.ble.app.headset.BluetoothHeadsetService.class, MiuiFastConnectService.class);
        MiuiFastConnectService service = (MiuiFastConnectService) started[1];
        ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
        waitFor(() -> !scanner.getScanCallbacks().isEmpty());
        BluetoothDevice headset = mAdapter.getRemoteDevice(HEADSET);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        assertNotNull(feedAndWaitForPopup(scanner, fastPairAdvertisement(HEADSET, 80, 90, 70)));
        // The headset connects: the notification shows the advertised left and right batteries.
        hfpState(headset, BluetoothProfile.STATE_CONNECTED);
        assertEquals("90% 80%", batteries(statusBar));

        // The system never showed that pop-up: 5 s on the machine stops waiting for it. The connected
        // headset advertises again (a new number): no pop-up; when it next connects the notification
        // shows the new batteries.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertNull(feedAndWaitForPopup(scanner, fastPairAdvertisement(HEADSET, 55, 45, 35, 0x08)));
        hfpState(headset, BluetoothProfile.STATE_DISCONNECTED);
        hfpState(headset, BluetoothProfile.STATE_CONNECTED);
        assertEquals("45% 55%", batteries(statusBar));
        service.onDestroy();
        started[0].onDestroy();
    }

    /** The radio's HFP connection to the headset changes, and the system broadcasts it. */
    private void hfpState(BluetoothDevice headset, int state) throws InterruptedException {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            shadowOf(mHeadset).addConnectedDevice(headset);
        } else {
            shadowOf(mHeadset).removeDevice(headset);
        }
        shadowOf(mA2dp).addDevice(headset, state);
        shadowOf(mAdapter).setProfileConnectionState(BluetoothProfile.HEADSET, state);
        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra(BluetoothProfile.EXTRA_STATE, state));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The left and right battery texts of the next toast the status bar is handed. */
    private static String batteries(StatusBar statusBar) throws Exception {
        waitFor(() -> !statusBar.toasts.isEmpty());
        org.json.JSONObject param = new org.json.JSONObject(statusBar.toasts.poll().getString("param"));
        return param.getJSONObject("left").getJSONObject("textParams").getString("text") + " "
                + param.getJSONObject("right").getJSONObject("textParams").getString("text");
    }

    @Test
    public void pairingIsConfirmedWhenThePasskeysMatch() throws Exception {
        assertEquals(Boolean.TRUE, confirmationForHeadsetPasskey(0x0A0B0C));
    }

    @Test
    public void pairingIsRefusedWhenThePasskeysDiffer() throws Exception {
        assertEquals(Boolean.FALSE, confirmationForHeadsetPasskey(0x0A0B0D));
    }
}
