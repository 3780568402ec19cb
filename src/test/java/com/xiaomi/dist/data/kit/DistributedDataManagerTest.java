/*
 * Sets up the distributed data kit against a content provider host and checks what its listener
 * and session callbacks report. The first test expects one init and a session with code 0, expects
 * put and get to round-trip a value, and expects a death callback when the host is killed. After
 * that it expects a second getDataService call to init again and hand back the same session
 * object. The second test makes every provider call throw and expects the listener to get -1.
 */
package com.xiaomi.dist.data.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.continuity.host.DataServiceHost;

import headset.callback.ResultCallback;
import headset.callback.SilentStateListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The distributed data kit initialises against the data service, keeps values through the
 * session it hands out, and initialises again after the service's token binder dies.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributedDataManagerTest {

    @Test
    public void initialisesStoresAndRebindsAfterLinkDeath() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering the host under its authority lets the kit's provider calls reach this
        // instance, which counts inits and can be killed.
        DataServiceHost host = Robolectric.setupContentProvider(DataServiceHost.class, DataServiceHost.AUTHORITY);
        Handler handler = new Handler(Looper.getMainLooper());
        List<ConnectedDevice> sessions = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        SilentStateListener listener = (code, device) -> {
            codes.add(code);
            sessions.add(device);
        };

        DistributedDataManager manager = DistributedDataManager.getInstance(app);
        manager.getDataService("svc.tether", new AutoSyncConfig(), handler, listener);
        // Results are posted to the handler on the main looper, so without idling it the codes and
        // sessions lists would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.getInitCount());
        assertEquals(List.of(0), codes);
        ConnectedDevice device = sessions.get(0);
        assertNotNull(device);
        assertTrue(DBServiceHelper.getInstance().isRemoteServiceAlive());

        List<String> values = new ArrayList<>();
        ResultCallback collect = (code, msg, value) -> values.add(code + ":" + value);
        // Both callbacks go to the same list in call order, so put's result comes first: "0:null",
        // then get's "0:home-net".
        device.put("ssid", "home-net", handler, collect);
        device.get("pad-7", "ssid", handler, collect);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0:null", "0:home-net"), values);

        List<String> deaths = new ArrayList<>();
        device.addDeathCallback(() -> deaths.add("died"));
        // The list is checked straight after kill with no idle, so the death callback must run
        // synchronously inside kill.
        host.kill();
        assertEquals(List.of("died"), deaths);
        assertFalse(DBServiceHelper.getInstance().isRemoteServiceAlive());

        // The same listener is passed again, so the second session lands at index 1; assertSame
        // expects the kit to reuse the first session object.
        manager.getDataService("svc.tether", new AutoSyncConfig(), handler, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, host.getInitCount());
        assertSame(device, sessions.get(1));
    }

    @Test
    public void reportsFailureWhenTheServiceStaysUnreachable() {
        // The helper is a process-wide instance, so its alive flag is cleared directly here to
        // start from a dead service.
        DBServiceHelper.getInstance().remoteServiceAlive = false;
        // An unreachable provider: Android's ContentResolver.call throws for it.
        ShadowContentResolver.registerProviderInternal(DataServiceHost.AUTHORITY, new DataServiceHost() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                throw new IllegalArgumentException("Unknown URI");
            }
        });
        List<Integer> codes = new ArrayList<>();
        DistributedDataManager.getInstance(RuntimeEnvironment.getApplication()).getDataService("svc.tether",
                new AutoSyncConfig(), new Handler(Looper.getMainLooper()), (SilentStateListener) (code, device) -> codes.add(code));
        // Advancing the main clock by a second lets any delayed work posted in that window run;
        // the listener must then have reported -1 exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(-1), codes);
    }
}
