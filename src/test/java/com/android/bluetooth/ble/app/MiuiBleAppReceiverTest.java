package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start receiver, as the manifest declares it: after boot it starts the fast connect
 * service the settings ask for, the base app's own one unless the cloud switch picks the
 * installed plug-in's, and none on a device whose property switches fast connect off.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiBleAppReceiverTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The fast connect service started after a boot broadcast, or null. */
    private String fastConnectServiceStartedAfterBoot() throws InterruptedException {
        while (shadowOf(mApp).getNextStartedService() != null) {
            // drop the services started before
        }
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Intent started;
            while ((started = shadowOf(mApp).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                if (name.endsWith("MiuiFastConnectService")) {
                    return name;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void bootStartsTheFastConnectServiceTheSettingsPick() throws Exception {
        // Default settings: the base app's own service.
        assertEquals(MiuiFastConnectService.class.getName(), fastConnectServiceStartedAfterBoot());

        Settings.Global.putInt(mApp.getContentResolver(), Constants.versionKey + "fastconnect_service_cloud", 1);
        assertEquals("com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService", fastConnectServiceStartedAfterBoot());

        SystemProperties.set("persist.bluetooth.disablemifastconnect", "true");
        assertNull(fastConnectServiceStartedAfterBoot());
    }
}
