/*
 * Robolectric tests of the plugin update path, run against a local loopback HTTP server that
 * records each request path. setUp clears the download manager's static instance, sets the region
 * property, starts the server, installs the split info manager, turns on the plugin switch
 * setting, and only then creates the nearby service. The main test serves a version file and a zip
 * from the server, broadcasts an update request, and drives every looper until the installed split
 * version changes. It then counts requests to show that a second check fetches the version file
 * again but not the zip. The other test checks the permission on the updated-report receiver.
 */
package com.android.bluetooth.ble.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.bluetooth.ble.app.Constants;
import com.android.bluetooth.ble.app.MiuiNearbyServiceV2;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The plugin update check as the nearby service hosts it: MiuiPluginService fetches the version
 * info, sees a newer bluetooth plugin, downloads and unpacks it and hands its split info to the
 * split installer; once the installer reports the version, the update alert opens. With that
 * version installed, a second check downloads nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiPluginServiceTest {
    /**
     * Serves the files each test puts in and keeps every requested path, which requestsFor
     * filters.
     */
    private final LoopbackServer server = new LoopbackServer();
    private Application app;
    private MiuiNearbyServiceV2 nearby;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // One process has one application: the download manager, made for an earlier test's, starts fresh.
        java.lang.reflect.Field instance = app.bluetooth.plugin.PluginDownloadManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The field is static, so both the owner and the new value passed to set are null.
        instance.set(null, null);
        // Matches the single "CN" in the region_list of the served version file.
        org.robolectric.shadows.ShadowSystemProperties.override("ro.boot.hwc", "CN");
        server.start();
        SplitInfoManagerService.install(app);
        // The key is Constants.versionKey followed by the switch name; 1 turns the switch on.
        Settings.Global.putInt(app.getContentResolver(), Constants.versionKey + "mi_bt_plugin_switch", 1);
        nearby = Robolectric.buildService(MiuiNearbyServiceV2.class).create().get();
    }

    @After
    public void tearDown() {
        // Stops the update service the nearby service runs before the server goes away.
        nearby.stopUpdateService();
        server.stop();
    }

    /**
     * Up to 500 turns of 20 ms, about 10 s. On each turn every known looper is idled, since the
     * fetch, unpack and install work is posted to loopers other than the main one. The final
     * assert fails the test if the condition never held.
     */
    private static void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    Shadows.shadowOf(looper).idle();
                } catch (RuntimeException quitting) {
                    // a looper that quits meanwhile has nothing left to run
                }
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A fresh intent on each call; the two version extras are empty strings.
     */
    private static Intent updateRequest() {
        // What MiuiBleAppReceiver's trigger broadcasts and the nearby service hands on.
        return new Intent("com.xiaomi.bluetooth.UPDATE_PLUGINS").putExtra("CHECK_TRIGGER", 1)
                .putExtra("SETTINGS_VERSION", "").putExtra("SETTINGS_MIUIX_VERSION", "");
    }

    /**
     * Counts recorded request paths that end with the suffix, so repeated fetches of one file add
     * up.
     */
    private long requestsFor(String suffix) {
        return server.requests().stream().filter(r -> r.endsWith(suffix)).count();
    }

    @Test
    public void newerPluginIsDownloadedAndInstalledEqualVersionDownloadsNothing() throws Exception {
        // The rest of the test assumes this has the form "base_major.minor". Otherwise the splits
        // below throw.
        String current = SplitInfoManagerService.getInstance().getCurrentSplitInfoVersion();
        String base = current.split("_")[0];
        String[] update = current.split("_")[1].split("\\.");
        // Bumps the minor part by one. For example "1.0.0_2.5" gives base "1.0.0", update
        // {"2","5"} and target "1.0.0_2.6".
        String target = base + "_" + update[0] + "." + (Integer.parseInt(update[1]) + 1);
        String platform = Constants.getNormalizedVendor();
        // The single version_info entry pairs the package with the normalized platform and the
        // target version. plugin_enable_list holds this device's nickname.
        server.putFile("/bluetoothencrypt/plugin/" + Constants.getPluginVersionInfoFileName(), ("{\"config_version\":3,"
                + "\"plugin_enable_list\":[\"" + DeviceNickNameUtils.getDeviceNickName(app) + "\"],\"region_list\":[\"CN\"],"
                + "\"version_info\":[{\"package_name\":\"com.xiaomi.bluetooth\",\"platform\":\"" + platform + "\","
                + "\"qigsaw_version\":\"" + target + "\",\"zip_size\":\"2048\"}]}").getBytes("UTF-8"));
        // Built in memory: a directory entry, a split info json whose version is the target and
        // which lists one split "fc", and a three-byte apk for that split.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("com.xiaomi.bluetooth/"));
            out.putNextEntry(new ZipEntry("com.xiaomi.bluetooth/qigsaw_" + target + ".json"));
            out.write(("{\"splitInfoVersion\":\"" + target + "\",\"splits\":[{\"splitName\":\"fc\",\"version\":\""
                    + target + "\",\"entryClass\":\"com.xiaomi.bluetooth.plugin.fc.DeviceSupportImpl\"}]}").getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("com.xiaomi.bluetooth/fc.apk"));
            out.write(new byte[]{1, 2, 3});
        }
        // The platform segment appears only when the vendor string is not empty. The base_
        // directory uses the base part of the current version. The exact path is later used to
        // count downloads.
        String zipPath = "/bluetoothencrypt/plugin/bluetooth_plugins/" + (platform.isEmpty() ? "" : platform + "/") + "base_" + base + "/com.xiaomi.bluetooth.zip";
        server.putFile(zipPath, zip.toByteArray());

        app.sendBroadcast(updateRequest());
        // Waits until the split installer reports the target version as current.
        runUntil(() -> target.equals(SplitInfoManagerService.getInstance().getCurrentSplitInfoVersion()));
        // The unpacked split apk lands under the app's data directory.
        assertTrue(new File(app.getDataDir(), "files/qigsaw_apk/fc.apk").exists());
        // Exactly one download of the zip for the newer version.
        assertEquals(1, requestsFor(zipPath));

        // The extra has the form "package:version".
        app.sendBroadcast(new Intent("com.xiaomi.bluetooth.action.BLUETOOTH_PLUGIN_UPDATED")
                .putExtra("UPDATED_INFO", "com.xiaomi.bluetooth:" + target));
        // Broadcasts are delivered on the main looper, so it is idled before the started activity
        // is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent alert = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MiuiUpdatePluginsAlertActivity.class.getName(), alert.getComponent().getClassName());
        // The base update flag is cleared once the update has been reported.
        assertFalse(MiuiPluginService.isBaseUpdating());

        // Taken before the second request, so the wait below can tell when a new fetch of the
        // version file has happened.
        long versionFetches = requestsFor(Constants.getPluginVersionInfoFileName());
        app.sendBroadcast(updateRequest());
        // Both conditions are needed: the version file was fetched again and the check has
        // finished.
        runUntil(() -> requestsFor(Constants.getPluginVersionInfoFileName()) > versionFetches && !MiuiPluginService.isBaseUpdating());
        // Still one request for the zip: the served version now equals the installed one, so
        // nothing is downloaded.
        assertEquals(1, requestsFor(zipPath));
        // The default -1 would show the setting missing; 0 is the value the check wrote.
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Constants.versionKey + "mi_bt_found_new_plugins", -1));
    }

    /** The base update service takes the plugin updated report only from holders of the privileged Bluetooth permission. */
    @Test
    public void pluginUpdatedReportNeedsThePrivilegedBluetoothPermission() throws Exception {
        // Used only for its action, to find the matching receiver.
        Intent updated = new Intent("com.xiaomi.bluetooth.action.BLUETOOTH_PLUGIN_UPDATED");
        app.sendBroadcast(updateRequest());
        // The receiver is registered only after the update request has been handled, so the test
        // waits for it.
        runUntil(() -> Shadows.shadowOf(app).hasReceiverForIntent(updated));
        // Every registered receiver for that action must carry the permission, not just the first.
        for (ShadowApplication.Wrapper receiver : Shadows.shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(updated.getAction())) {
                assertEquals("android.permission.BLUETOOTH_PRIVILEGED", receiver.broadcastPermission);
            }
        }
    }
}
