/*
 * Drives CloudConfigStore's delayed fetch against a LoopbackServer that serves one config file.
 * Scheduling sets a per-app flag. Advancing the main looper fires the task, and draining the
 * background executor lets the fetch finish before the stored config and the cleared flag are
 * checked. A second app with no file on the server shows that the flag is cleared even when
 * nothing gets stored.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import util.BackgroundExecutor;

/** The scheduled cloud config update: the due task fetches the app's config, stores it and clears the flag. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigUpdateTest {
    private final LoopbackServer server = new LoopbackServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Queues a countdown after the fetch on BackgroundExecutor and waits up to 10 s for it,
     * failing the test on timeout.
     */
    private static void drainBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void scheduledUpdateFetchesStoresAndClearsTheFlag() throws Exception {
        server.putFile("/track/v4/config?app_id=bt-app", "{\"cycle\":3}".getBytes("UTF-8"));
        CloudConfigStore store = CloudConfigStore.getInstance();

        // The 1000 ms delay is why nothing is stored yet and why the looper must be advanced a
        // full second.
        store.scheduleUpdate("bt-app", 1000);
        assertTrue(CloudConfigStore.isUpdateScheduled("bt-app"));
        assertNull(store.getConfig("bt-app"));

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        drainBackground();
        assertEquals("{\"cycle\":3}", store.getConfig("bt-app"));
        assertFalse(CloudConfigStore.isUpdateScheduled("bt-app"));

        // A delay of 0 fires on a plain idle(). The server has no file for this app, so no config
        // is stored, yet the flag is still cleared.
        store.scheduleUpdate("missing-app", 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        drainBackground();
        assertNull(store.getConfig("missing-app"));
        assertFalse(CloudConfigStore.isUpdateScheduled("missing-app"));
    }
}
