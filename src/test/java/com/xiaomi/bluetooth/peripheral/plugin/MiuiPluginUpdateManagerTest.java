package com.xiaomi.bluetooth.peripheral.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * The plugin's own update service, as the platform service starts it: it fetches the version info,
 * sees a newer bluetooth plugin and starts its download, telling the user with the plugin's own
 * strings (ids of the plugin's resource package): the update starts; the file is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiPluginUpdateManagerTest {
    private final LoopbackServer server = new LoopbackServer();

    @After
    public void tearDown() {
        MiuiPluginUpdateManager.destroyInstance();
        ApiUtils.setServiceRunning("gPluginUpdateServiceRunning", false);
        server.stop();
    }

    @Test
    public void newerPluginStartsItsDownloadWithThePluginsOwnMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One process has one application: the download manager, made for an earlier test's, starts fresh.
        java.lang.reflect.Field instance = app.bluetooth.plugin.PluginDownloadManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        server.start();
        ShadowSystemProperties.override("ro.boot.hwc", "CN");
        SplitInfoManagerService.install(app);
        String current = SplitInfoManagerService.getInstance().getCurrentSplitInfoVersion();
        String base = current.split("_")[0];
        String[] update = current.split("_")[1].split("\\.");
        String target = base + "_" + update[0] + "." + (Integer.parseInt(update[1]) + 1);
        server.putFile("/bluetoothencrypt/plugin/" + Constants.VERSION_INFO, ("{\"config_version\":3,"
                + "\"plugin_enable_list\":[\"" + DeviceNickNameUtils.getDeviceNickName(app) + "\"],\"region_list\":[\"CN\"],"
                + "\"version_info\":[{\"package_name\":\"com.xiaomi.bluetooth\",\"qigsaw_version\":\"" + target
                + "\",\"zip_size\":\"2048\"}]}").getBytes("UTF-8"));
        ApiUtils.setServiceRunning("gPluginUpdateServiceRunning", true);
        HandlerThread thread = new HandlerThread("platform");
        thread.start();

        MiuiPluginUpdateManager.startPluginService(MiuiPluginUpdateManager.getInstance(app, thread), 1, "", "");
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() < 2; i++) {
            Thread.sleep(20);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    Shadows.shadowOf(looper).idle();
                } catch (RuntimeException quitting) {
                    // a looper that quits meanwhile has nothing left to run
                }
            }
        }
        thread.quitSafely();
        assertTrue(ShadowToast.showedToast(app.getString(com.xiaomi.bluetooth.R.string.plugin_start_update)));
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("/com.xiaomi.bluetooth.zip")));
        // The server has no such file: the failure names its reason with the plugin's string too.
        assertEquals(app.getString(com.xiaomi.bluetooth.R.string.miui_bluetooth_plugin_tip) + " "
                + app.getString(com.xiaomi.bluetooth.R.string.plugin_download_rejected), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The update service takes the version check (sent by the app's own update screens) and the
     * plugin updated report only from holders of the privileged Bluetooth permission.
     */
    @Test
    public void updateRequestsNeedThePrivilegedBluetoothPermission() {
        Application app = RuntimeEnvironment.getApplication();
        HandlerThread thread = new HandlerThread("platform");
        thread.start();
        MiuiPluginUpdateManager.getInstance(app, thread);
        thread.quitSafely();
        for (String action : new String[] {"miui.bluetooth.PLUGIN_VERSION_CHECK",
                "com.xiaomi.bluetooth.action.BLUETOOTH_PLUGIN_UPDATED"}) {
            for (ShadowApplication.Wrapper receiver : Shadows.shadowOf(app).getRegisteredReceivers()) {
                if (receiver.intentFilter.hasAction(action)) {
                    assertEquals(action, "android.permission.BLUETOOTH_PRIVILEGED", receiver.broadcastPermission);
                }
            }
        }
        assertTrue(Shadows.shadowOf(app).hasReceiverForIntent(new Intent("miui.bluetooth.PLUGIN_VERSION_CHECK")));
    }
}
