/*
 * Exercises boot-completed handling against the Robolectric application. A helper sends the boot
 * broadcast and polls the started services for a fast connect service. The first test changes a
 * global setting and then a system property between calls, and checks which class starts, if any.
 * The second test runs a LoopbackServer and sets the region property, split info, plugin switch,
 * provisioning and clause settings. It then creates MiuiNearbyServiceV2 from the intent the
 * application queued, sends the boot broadcast, and waits for exactly one request for the plugin
 * version info file.
 */
package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;

import android.os.Looper;

import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.util.concurrent.TimeUnit;

import loopback.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The app's start receiver, as the manifest declares it: after boot it starts the fast connect
 * service the settings ask for, the base app's own one unless the cloud switch picks the
 * installed plug-in's, and none on a device whose property switches fast connect off. Its plugin
 * version check reaches the nearby service that the app's start started, which fetches the version info.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiBleAppReceiverTest {
    /**
     * The Robolectric application for the current test; the shadow queues and global settings
     * below are all read and written through it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The fast connect service started after a boot broadcast, or null. */
    private String fastConnectServiceStartedAfterBoot() throws InterruptedException {
        // getNextStartedService removes each intent it returns, so this drains earlier starts and
        // they are not mistaken for ones caused by the boot broadcast.
        while (shadowOf(mApp).getNextStartedService() != null) {
            // drop the services started before
        }
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Up to 100 rounds, each advancing the main looper 10 ms and sleeping 10 ms of real time,
        // so background work gets about a second to start the service.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Intent started;
            while ((started = shadowOf(mApp).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                // The suffix matches both the base app's class and the one in the fastconnect
                // package; other services are skipped.
                if (name.endsWith("MiuiFastConnectService")) {
                    return name;
                }
            }
            Thread.sleep(10);
        }
        // Reached only when no matching service appeared in any round.
        return null;
    }

    @Test
    public void bootStartsTheFastConnectServiceTheSettingsPick() throws Exception {
        // Default settings: the base app's own service.
        assertEquals(MiuiFastConnectService.class.getName(), fastConnectServiceStartedAfterBoot());

        // The key carries the Constants.versionKey prefix; value 1 selects the class in the
        // fastconnect package.
        Settings.Global.putInt(mApp.getContentResolver(), Constants.versionKey + "fastconnect_service_cloud", 1);
        assertEquals("com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService", fastConnectServiceStartedAfterBoot());

        // The property is set while the cloud switch is still 1, so the null result shows the
        // property turns fast connect off whatever the setting picks.
        SystemProperties.set("persist.bluetooth.disablemifastconnect", "true");
        assertNull(fastConnectServiceStartedAfterBoot());
    }

    @Test
    public void bootCheckFetchesThePluginVersionInfoFromTheServer() throws Exception {
        LoopbackServer server = new LoopbackServer();
        server.start();
        ShadowSystemProperties.override("ro.boot.hwc", "CN");
        SplitInfoManagerService.install(mApp);
        Settings.Global.putInt(mApp.getContentResolver(), Constants.versionKey + "mi_bt_plugin_switch", 1);
        // A set-up device whose user agreed to the clause.
        Settings.Global.putInt(mApp.getContentResolver(), "device_provisioned", 1);
        Settings.Global.putInt(mApp.getContentResolver(), "clause_agreed", 1);
        // Android creates the service that the application's onCreate started.
        Intent started = shadowOf(mApp).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(MiuiNearbyServiceV2.class.getName())) {
            started = shadowOf(mApp).getNextStartedService();
        }
        assertEquals(MiuiNearbyServiceV2.class.getName(), started.getComponent().getClassName());
        // Building from that intent and running create and startCommand reproduces Android
        // starting the service.
        ServiceController<MiuiNearbyServiceV2> nearby = Robolectric.buildService(MiuiNearbyServiceV2.class, started)
                .create().startCommand(0, 1);
        try {
            mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            String versionInfo = Constants.getPluginVersionInfoFileName();
            // Up to 300 rounds of idling every looper and sleeping 20 ms, ending early once any
            // request ends with the version info file name.
            for (int i = 0; i < 300 && server.requests().stream().noneMatch(r -> r.endsWith(versionInfo)); i++) {
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    shadowOf(looper).idle();
                }
                Thread.sleep(20);
            }
            // Exactly one request means the boot check fetched the file once, not repeatedly.
            assertEquals(1, server.requests().stream().filter(r -> r.endsWith(versionInfo)).count());
        } finally {
            // The finally block stops the update service and the server even when the assertion
            // fails.
            nearby.get().stopUpdateService();
            server.stop();
        }
    }
}
