package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.NetworkCapabilities;
import android.net.TetheringManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.SoftApInfo;
import android.net.wifi.WifiClient;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ChannelInfo;
import com.xiaomi.continuity.channel.IChannelInnerListener;
import com.xiaomi.continuity.channel.Packet;
import com.xiaomi.continuity.channel.PacketTransferProgressCallback;
import com.xiaomi.continuity.host.ConnectionHost;
import com.xiaomi.continuity.host.ContinuityServiceManagerHost;
import com.xiaomi.continuity.host.DataServiceHost;
import com.xiaomi.continuity.host.NetworkingHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * A tablet asks the phone for its hotspot over a continuity channel; the phone answers with
 * its hotspot state and then the hotspot's credentials.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EasyTetherTest.ApStateShadow.class, EasyTetherTest.TetheringHost.class})
public class EasyTetherTest {

    /** The host's Wi-Fi service: the soft AP state is set by the test. */
    @Implements(WifiManager.class)
    public static class ApStateShadow extends ShadowWifiManager {
        static int apState = WifiManager.WIFI_AP_STATE_DISABLED;

        static WifiManager.SoftApCallback softApCallback;

        @Implementation
        protected int getWifiApState() {
            return apState;
        }

        @Implementation
        protected void registerSoftApCallback(Executor executor, WifiManager.SoftApCallback callback) {
            softApCallback = callback;
        }
    }

    /** The host's tethering service: Wi-Fi tethering starts the soft AP on 2437 MHz and says so. */
    @Implements(TetheringManager.class)
    public static class TetheringHost {
        @Implementation
        protected void startTethering(int type, Executor executor, TetheringManager.StartTetheringCallback callback) {
            ApStateShadow.apState = WifiManager.WIFI_AP_STATE_ENABLED;
            SoftApInfo info = new SoftApInfo();
            info.setFrequency(2437);
            executor.execute(() -> {
                callback.onTetheringStarted();
                ApStateShadow.softApCallback.onInfoChanged(info);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_ENABLED));
            });
        }
    }

    /** A tablet's system properties: the build's characteristics name a tablet. */
    @Implements(value = android.os.SystemProperties.class, isInAndroidSdk = false)
    public static class TabletProperties extends ShadowSystemProperties {
        @Implementation
        protected static String native_get(String key, String def) {
            return "ro.build.characteristics".equals(key) ? "tablet" : ShadowSystemProperties.native_get(key, def);
        }
    }

    /** Settings' Wi-Fi info service: it applies the hotspot settings and tells the app when done. */
    static class WifiInfoHost extends WifiInfoServiceStub {
        @Override
        public void sendData(String passphrase, int securityType, int band, long timeout, String bssid, boolean broadcast) {
            WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
            wifi.setSoftApConfiguration(new SoftApConfiguration.Builder(wifi.getSoftApConfiguration())
                    .setPassphrase(passphrase, securityType).build());
            if (broadcast) {
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent("com.xiaomi.bluetooth.action.SET_SOFTAP_CONF_COMPLETED"));
            }
        }

        @Override public IBinder asBinder() { return this; }
        @Override public String getPackageName() { return null; }
        @Override public int getState() { return 0; }
        @Override public void registerListener(String packageName, int type, ConfigCallback callback) { }
        @Override public void removeClient(String packageName) { }
        @Override public void startAdvertising(String p, String n, byte t, String d, boolean f, WifiInfoCallback c) { }
        @Override public void stopScan(String packageName, int type) { }
    }

    /** The status bar's connection icons (content://com.xiaomi.lyra/conn_status). */
    public static class ConnectionIcons extends android.content.ContentProvider {
        static final List<String> shown = new ArrayList<>();

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            shown.add(values.getAsString("device_id") + " " + values.getAsInteger("status"));
            return 1;
        }

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
    }

    /** The tablet's end of the channel: it keeps what the phone sends. */
    static class PeerChannel implements Channel {
        final List<byte[]> sent = new ArrayList<>();

        @Override public void send(Packet packet) { sent.add(packet.asBytes()); }
        @Override public void send(Packet packet, PacketTransferProgressCallback callback, Executor executor) { send(packet); }
        @Override public int getChannelId() { return 7; }
        @Override public String getDeviceId() { return "tablet-1"; }
        @Override public int getChannelRole() { return 1; }
        @Override public ServiceName getServiceName() { return new ServiceName("com.xiaomi.bluetooth", "LyraAccountApService"); }
        @Override public boolean isActive() { return true; }
        @Override public ChannelInfo getChannelInfo() { return null; }
        @Override public boolean hasFragmentSupport() { return false; }
    }

    private static ServiceController<MiuiNearbyService> nearby;

    private static ConnectionHost connection;

    private static NetworkingHost networking;

    /** The service stops after each test, as the process would end: its next start is a fresh one. */
    @After
    public void stopNearbyService() {
        nearby.destroy();
    }

    /**
     * The nearby service starts easy tether as on a device: it finds the interconnect app's
     * networking (lyra) service and, 5 s later, the manager passes its support check (which loads
     * the continuity SDK's native library) and starts.
     */
    private static EasyTetherCoreManager startEasyTether() {
        ShadowSystemProperties.override("ro.mi.os.version.code", "1");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(new ComponentName(
                "com.xiaomi.mi_connect_service", "com.xiaomi.continuity.networking.service.NetworkingService"));
        nearby = Robolectric.buildService(MiuiNearbyService.class).create();
        MiuiNearbyService service = nearby.get();
        shadowOf(MiuiNearbyService.getHandler().getLooper()).idleFor(Duration.ofSeconds(5));
        EasyTetherCoreManager core = MiuiNearbyService.getEasyTetherCoreManager(service);
        assertNotNull(core.mFrameworkManager);
        return core;
    }

    private static void receive(EasyTetherCoreManager core, PeerChannel channel, byte[] request, int replies) {
        core.mFrameworkManager.onChannelReceive(channel, Packet.fromBytes(request));
        for (int i = 0; i < 20 && channel.sent.size() < replies; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(core.mHandler.getLooper()).idle();
        }
    }

    private static void settle(EasyTetherCoreManager core) {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(core.mHandler.getLooper()).idle();
        }
    }

    @Test
    public void phoneSendsHotspotStateAndCredentialsToAskingTablet() {
        EasyTetherCoreManager core = startEasyTether();

        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        wifi.setSoftApConfiguration(new SoftApConfiguration.Builder().setSsid("PhoneHotspot")
                .setPassphrase("s3cret-pass", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build());
        ApStateShadow.apState = WifiManager.WIFI_AP_STATE_ENABLED;

        PeerChannel channel = new PeerChannel();
        // Hotspot state request (type 9) with no lock held by the tablet.
        receive(core, channel, new byte[]{2, 9, 0, 2, 0, 0}, 2);

        assertEquals(2, channel.sent.size());
        byte[] state = channel.sent.get(0);
        assertEquals(10, state[1]);
        assertArrayEquals(new byte[]{0, 1, 0}, Arrays.copyOfRange(state, 4, 7));
        byte[] hostapd = channel.sent.get(1);
        assertEquals(3, hostapd[1]);
        String body = new String(hostapd, StandardCharsets.UTF_8);
        assertEquals(true, body.contains("PhoneHotspot"));
        assertEquals(true, body.contains("s3cret-pass"));
    }

    @Test
    public void phoneWithMobileDataOffAnswersCapabilityRequestWithNone() {
        EasyTetherCoreManager core = startEasyTether();
        android.provider.Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "pref_key_connectivity_service_state", 1);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cellular).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), cellular);

        PeerChannel channel = new PeerChannel();
        byte[] request = {2, 6, 0, 0};
        receive(core, channel, request, 1);
        assertEquals(7, channel.sent.get(0)[1]);
        assertEquals(EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_CELLULAR.ordinal(), channel.sent.get(0)[4]);

        // Mobile data off: no active network, so the phone offers nothing to share.
        shadowOf(cm).clearAllNetworks();
        receive(core, channel, request, 2);
        assertEquals(2, channel.sent.size());
        assertEquals(EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_NONE.ordinal(), channel.sent.get(1)[4]);
    }

    /**
     * An app registers its tether callback through the nearby service's binder and hears the
     * device list at once; the core's events reach it through its binder as from another process.
     */
    @Test
    public void registeredTetherCallbackHearsTheDeviceListAndLaterEvents() throws Exception {
        EasyTetherCoreManager core = startEasyTether();
        List<String> heard = new ArrayList<>();
        EasyTetherCoreCallbackStub callback = new EasyTetherCoreCallbackStub() {
            @Override public void onDeviceListUpdated(Map map) { heard.add("list " + map.keySet()); }
            @Override public void onDeviceRemoved(String id) { heard.add("removed " + id); }
            @Override public void onDeviceStateChanged(String id, int state) { heard.add("state " + id + " " + state); }
            @Override public void onHotspotEntryChanged(EasyTetherHotspotEntry entry, int state) { heard.add("entry " + state); }
            @Override public IBinder asBinder() { return this; }
        };

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyService");
        data.writeStrongBinder(callback);
        nearby.get().onBind(new Intent()).transact(IBinder.FIRST_CALL_TRANSACTION + 5, data, reply, 0);
        reply.readException();
        data.recycle();
        reply.recycle();
        shadowOf(MiuiNearbyService.getHandler().getLooper()).idle();
        settle(core);
        assertEquals(List.of("list []"), heard);

        EasyTetherCoreCallbackProxy remote = new EasyTetherCoreCallbackProxy(callback);
        remote.onDeviceStateChanged("tablet-1", 2);
        remote.onDeviceListUpdated(Map.of("PhoneHotspot", new EasyTetherHotspotEntry()));
        assertEquals(List.of("list []", "state tablet-1 2", "list [PhoneHotspot]"), heard);
    }

    /** Settings' Wi-Fi info service takes the app's calls through its binder, as from another process. */
    @Test
    public void wifiInfoServiceTakesTheAppsCallsThroughItsBinder() throws Exception {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        wifi.setSoftApConfiguration(new SoftApConfiguration.Builder().setSsid("PhoneHotspot")
                .setPassphrase("s3cret-pass", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build());
        new WifiInfoServiceProxy(new WifiInfoHost()).sendData("n3w-pass-word", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK,
                1, 30000L, "02:00:00:00:00:01", false);
        assertEquals("n3w-pass-word", wifi.getSoftApConfiguration().getPassphrase());
    }

    /** A client's request while tethering is unavailable opens the prompt; its button closes it. */
    @Test
    public void unavailableTetherRequestOpensPromptThatClosesOnOk() {
        EasyTetherCoreManager core = startEasyTether();
        core.mFrameworkManager.connectHotspotForEasyTether("tablet-1",
                EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_IN_UNAVALIABLE.ordinal());
        shadowOf(core.mHandler.getLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CellularTetherPromptActivity.class.getName(), started.getComponent().getClassName());

        CellularTetherPromptActivity prompt = Robolectric.buildActivity(CellularTetherPromptActivity.class, started).setup().get();
        android.app.AlertDialog dialog = CellularTetherPromptActivity.getDialog(prompt);
        assertNotNull(dialog);
        assertEquals(true, dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(false, dialog.isShowing());
        assertEquals(true, prompt.isFinishing());
    }

    private static android.app.AlertDialog openAutoConnectPrompt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasytetherAutoConnectActivity.class)
                .putExtra("DeviceId", "tablet-1").putExtra("support_celluar_shared", false);
        Robolectric.buildActivity(EasytetherAutoConnectActivity.class, intent).setup();
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The auto-connect prompt that easy tether opens for a hotspot shows its own texts; cancel only
     * closes it, confirm has the nearby service open a channel to the hotspot's device.
     */
    @Test
    public void autoConnectPromptShowsAndBothButtonsAct() throws Exception {
        startEasyTetherWithHost();
        // The tablet's LyraAccountApService: it keeps the channels that reach it.
        List<ChannelInfo> reached = new ArrayList<>();
        connection.startServer("com.xiaomi.bluetooth", new ServiceName("com.xiaomi.bluetooth", "LyraAccountApService"), null,
                (IChannelInnerListener) Proxy.newProxyInstance(IChannelInnerListener.class.getClassLoader(),
                        new Class<?>[]{IChannelInnerListener.class}, (proxy, method, args) -> {
                            if (method.getName().equals("onChannelCreated")) {
                                reached.add((ChannelInfo) args[2]);
                            }
                            return null;
                        }));
        android.app.AlertDialog prompt = openAutoConnectPrompt();
        assertEquals(true, prompt.isShowing());
        assertEquals("Connect automatically next time?", shadowOf(prompt).getTitle().toString());
        assertEquals("Cancel", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(MiuiNearbyService.getHandler().getLooper()).idle();
        assertEquals(false, prompt.isShowing());
        assertEquals(0, reached.size());

        prompt = openAutoConnectPrompt();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(MiuiNearbyService.getHandler().getLooper()).idle();
        assertEquals(false, prompt.isShowing());
        assertEquals(1, reached.size());
        assertEquals("tablet-1", connection.getExtras(reached.get(0).getPeerChannelId(), 0).getString("deviceId"));
    }

    /**
     * The phone opens its data kit session when its hotspot comes up, and opens it again
     * after the data kit's host dies.
     */
    @Test
    public void dataKitInitialisesAgainAfterItsHostDies() {
        DataServiceHost host = Robolectric.setupContentProvider(DataServiceHost.class, DataServiceHost.AUTHORITY);
        EasyTetherCoreManager core = startEasyTether();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_ENABLED));
        settle(core);
        EasyTetherRemoteDataBaseService first = core.mRemoteDataBaseService;
        assertEquals(true, first.isAvailable());
        assertEquals(1, host.getInitCount());

        host.kill();
        settle(core);
        assertEquals(2, host.getInitCount());
        assertEquals(false, first == core.mRemoteDataBaseService);
        assertEquals(true, core.mRemoteDataBaseService.isAvailable());
    }

    /** The continuity host: the networking service knows the tablet, the connection service opens channels. */
    private static void startContinuityHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        networking = new NetworkingHost(NetworkingHost.device("phone-1", 1, "My phone"));
        networking.putTrustedDevice(NetworkingHost.device("tablet-1", 2, "My tablet"));
        Intent networkingIntent = new Intent().setPackage("com.xiaomi.mi_connect_service").setClassName(
                "com.xiaomi.mi_connect_service", "com.xiaomi.continuity.networking.service.NetworkingService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(networkingIntent, networkingIntent.getComponent(), networking);
        ContinuityServiceManagerHost serviceManager = new ContinuityServiceManagerHost();
        connection = new ConnectionHost("[]", "phone-1");
        serviceManager.addService("continuity_connection", connection);
        Intent managerIntent = new Intent().setClassName("com.xiaomi.mi_connect_service",
                "com.xiaomi.continuity.ContinuityServiceManagerService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(managerIntent, managerIntent.getComponent(), serviceManager);
    }

    /** Easy tether started with the continuity host; 10 s later its channel service is registered. */
    private static EasyTetherCoreManager startEasyTetherWithHost() throws Exception {
        startContinuityHost();
        EasyTetherCoreManager core = startEasyTether();
        shadowOf(core.mHandler.getLooper()).idleFor(Duration.ofSeconds(10));
        settle(core);
        return core;
    }

    /**
     * On a tablet, the networking service reports a change of a trusted device whose service is not
     * online (so easy tether keeps no entry for it); the listener takes it without failing.
     */
    @Test
    @Config(shadows = TabletProperties.class)
    public void tabletTakesChangeOfDeviceWhoseServiceIsNotOnline() throws Exception {
        startEasyTetherWithHost();
        networking.putTrustedDevice(NetworkingHost.device("phone-2", 1, "Other phone"));
    }

    /**
     * The tablet asks while the phone's hotspot is off. The phone takes the P2P lock and
     * opens its service channel back to the asking tablet through the continuity host (this
     * host has no P2P interface, so the cellular share stops there).
     */
    @Test
    public void hotspotRequestWhileOffConnectsBackToTheAskingTablet() throws Exception {
        EasyTetherCoreManager core = startEasyTetherWithHost();

        ApStateShadow.apState = WifiManager.WIFI_AP_STATE_DISABLED;
        PeerChannel channel = new PeerChannel();
        receive(core, channel, new byte[]{2, 9, 0, 2, 0, 0}, 1);
        assertEquals(10, channel.sent.get(0)[1]);
        // The lock is granted on a thread of its own; the channel's success clears the request.
        for (int i = 0; i < 100 && EasyTetherFrameworkManager.accessSoftApRequested(core.mFrameworkManager); i++) {
            Thread.sleep(20);
            settle(core);
        }
        assertEquals(false, EasyTetherFrameworkManager.accessSoftApRequested(core.mFrameworkManager));
    }

    /**
     * The tablet asks the phone to open its hotspot (type 1). The phone has Settings apply
     * the hotspot settings, starts Wi-Fi tethering once they are applied and sends the tablet the
     * credentials; when the tablet reports its MAC and joins the hotspot, the connected status shows.
     */
    @Test
    public void openHotspotRequestStartsTheSoftApAndShowsTheTabletConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent settings = new Intent("com.android.settings.bluetooth.WifiInfoService.bind_get_wifi_info")
                .setPackage("com.android.settings");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(settings,
                new ComponentName("com.android.settings", "com.android.settings.bluetooth.WifiInfoService"), new WifiInfoHost());
        Robolectric.setupContentProvider(ConnectionIcons.class, "com.xiaomi.lyra");
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setSoftApConfiguration(new SoftApConfiguration.Builder().setSsid("PhoneHotspot")
                .setPassphrase("s3cret-pass", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build());
        ApStateShadow.apState = WifiManager.WIFI_AP_STATE_DISABLED;
        EasyTetherCoreManager core = startEasyTetherWithHost();

        PeerChannel channel = new PeerChannel();
        // Open hostapd (type 1): leave auto open as it is, 2.4 GHz, connect method 0.
        // The phone's handler waits for Settings' service, which the main thread connects.
        core.mFrameworkManager.onChannelReceive(channel, Packet.fromBytes(new byte[]{2, 1, 0, 3, 0, 1, 0}));
        for (int i = 0; i < 250 && channel.sent.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(2, channel.sent.size());
        byte[] hostapd = channel.sent.get(1);
        assertEquals(3, hostapd[1]);
        String body = new String(hostapd, StandardCharsets.UTF_8);
        assertEquals(true, body.contains("PhoneHotspot"));
        assertEquals(true, body.contains("s3cret-pass"));
        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, wifi.getWifiApState());

        // The tablet reports its MAC (type 12), then joins the hotspot.
        byte[] mac = "02:00:00:00:00:7a".getBytes(StandardCharsets.UTF_8);
        byte[] report = Arrays.copyOf(new byte[]{2, 12, 0, (byte) mac.length}, 4 + mac.length);
        System.arraycopy(mac, 0, report, 4, mac.length);
        receive(core, channel, report, 0);
        settle(core);
        ApStateShadow.softApCallback.onConnectedClientsChanged(new SoftApInfo(),
                List.of(new WifiClient(MacAddress.fromString("02:00:00:00:00:7a"), "wlan1")));
        settle(core);
        assertEquals(List.of("tablet-1 1"), ConnectionIcons.shown);
    }

    /**
     * Easy tether takes its status bar click (its own pending intent), the car connection and the
     * soft AP settings' broadcasts only from holders of the privileged Bluetooth permission.
     */
    @Test
    public void tetherRequestsNeedThePrivilegedBluetoothPermission() {
        startEasyTether();
        for (String action : new String[] {"com.android.bluetooth.ble.app.EasyTether_StatusBar",
                "com.xiaomi.mis.intent.action.MIS_CAR_CONNECT", "com.xiaomi.bluetooth.action.SET_SOFTAP_CONF_COMPLETED"}) {
            assertEquals(action, true, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
            for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (receiver.intentFilter.hasAction(action)) {
                    assertEquals(action, "android.permission.BLUETOOTH_PRIVILEGED", receiver.broadcastPermission);
                }
            }
        }
    }
}
