/*
 * Drives the platform service's binder from a client's side under Robolectric, turning the plugin
 * feature off and then on between two bind requests. The feature manager must first finish
 * installing the built-in features, which are then removed. Robolectric is told which binder to
 * deliver when the internal component is bound. A registered Client then asks for the internal
 * service twice, and its field shows what was handed through each time.
 */
package com.xiaomi.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.xiaomi.bluetooth.nearby.IPlatformService;
import com.xiaomi.bluetooth.nearby.IPlatformService$Stub;
import com.xiaomi.bluetooth.nearby.IPlatformServiceEventCallback$Stub;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Another app binds the platform service and asks for the plugin's internal
 * service: without the plugin feature the request is refused; once the feature is installed the
 * internal service's binder is handed through to the registered client.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiBluetoothPlatformServiceTest {
    /**
     * Class name of the internal service; used both to register the shadow's bind answer and as
     * the name the client requests.
     */
    private static final String INTERNAL = "com.xiaomi.bluetooth.peripheral.MiuiPeripheralConnectionServiceReal";

    /**
     * Records the last binder the platform service delivered, cleared on disconnect, so the test
     * can compare it by identity.
     */
    private static class Client extends IPlatformServiceEventCallback$Stub {
        IBinder connected;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connected = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connected = null;
        }
    }

    @Test
    public void handsThePluginBinderThroughOnlyWithTheFeatureInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MultiFeatureManager features = MultiFeatureManager.getInstance(app);
        // The manager's start installs the built-in features; let that finish before removing them.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline && !features.hasFeatureInstalled(MultiFeatureManager.FEATURE_PRELOAD)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The idle after this call lets any work it queued on the main looper finish before the
        // first bind request.
        features.uninstallAllFeaturesDeferred();
        shadowOf(Looper.getMainLooper()).idle();

        // The system's answer when the internal service is bound: its binder.
        IBinder internalBinder = new Binder();
        // Any bindService call for this component now connects with internalBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, INTERNAL), internalBinder);

        // The service goes through create and is then bound with an empty intent; its binder is
        // used through the AIDL proxy, as another app would use it.
        IBinder binder = Robolectric.buildService(MiuiBluetoothPlatformService.class).create().get().onBind(new Intent());
        IPlatformService platform = IPlatformService$Stub.asInterface(binder);
        assertEquals(1, platform.getVersion());
        Client client = new Client();
        platform.register("com.example.client", client);

        // Without the feature the request returns false, and even after idling no binder has
        // reached the client or the service.
        assertFalse(platform.bindInternalService(INTERNAL, client));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(client.connected);
        assertNull(platform.getBinder());

        // The install listener ignores every state; the idle after the call lets the install
        // complete, as the next assertion confirms.
        features.startInstallFeature(MultiFeatureManager.FEATURE_PRELOAD, state -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(features.hasFeatureInstalled(MultiFeatureManager.FEATURE_PRELOAD));

        // With the feature installed the same call returns true, and after idling both the client
        // and getBinder hold the very binder registered above.
        assertTrue(platform.bindInternalService(INTERNAL, client));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(internalBinder, client.connected);
        assertSame(internalBinder, platform.getBinder());
    }
}
