/*
 * A Robolectric test of the reporting path, from a posted event to the message published on a
 * local LoopbackServer, which records what it receives. Each test starts by configuring pubsub
 * with a known key. The test then waits for BackgroundExecutor work and store counts by polling.
 * Finally it decrypts and unzips the published data with that same key to check the event inside.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import app.messaging.DiskEventStore;

import auth.ProjectTokenStore;

import crypto.ConfigProvider;
import crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import loopback.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import util.BackgroundExecutor;

/** Analytics: a posted event is queued in the store, and the upload engine sends it when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {
    /**
     * A 16-byte key, given Base64-encoded to setPubsub and used raw again to decrypt the published
     * data.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    private final LoopbackServer server = new LoopbackServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The last argument is the value that the test later reads back as the pub_sid attribute.
        ConfigProvider.getInstance().setPubsub("bt-project", "bt-topic", Base64.encodeToString(KEY, Base64.NO_WRAP), "s1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void drainBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // BackgroundExecutor runs tasks one at a time in order, so once this latch task runs,
        // every task queued before it has finished.
        BackgroundExecutor.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms for up to 100 tries, about ten seconds, then asserts once more so
        // that a timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void postedEventIsQueuedAndUploadedWhenTheNetworkComesBack() throws Exception {
        AnalyticsInitializer.init(app);
        drainBackground();
        EventPoster.postEvent("bt_connect", "app", "u1", "{\"device\":\"headset\"}");
        drainBackground();
        await(() -> DiskEventStore.getInstance().getEventCount() == 1);
        Thread.sleep(500); // the store's own upload attempt right after storing: no token yet, nothing sent
        assertEquals(0, server.published().size());
        assertEquals(1, DiskEventStore.getInstance().getEventCount());

        ProjectTokenStore.getInstance().setToken("bt-project", "token-1");
        // With a token in place, the connectivity broadcast gives the engine its network-back
        // trigger; idling the main looper then delivers it to the registered receiver.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        await(() -> server.published().size() == 1);

        JSONObject message = server.published().get(0);
        assertTrue(message.getString("topic").startsWith("bt-project/topics/bt-topic"));
        assertEquals("s1", message.getJSONObject("attributes").getString("pub_sid"));
        // The data field is Base64 of the encrypted gzip of a JSON array whose first element is
        // the event JSON as a string, hence decrypt, unzip, then parse twice.
        byte[] zipped = CryptoUtils.decrypt(Base64.decode(message.getString("data"), Base64.DEFAULT), KEY);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                plain.write(buf, 0, n);
            }
        }
        JSONObject event = new JSONObject(new JSONArray(plain.toString("UTF-8")).getString(0));
        assertEquals("bt_connect", event.getJSONObject("H").getString(EventKeys.EVENT_NAME));
        assertEquals("headset", event.getJSONObject("B").getString("device"));
        // The store empties some time after the publish, so the count of 0 is awaited rather than
        // checked at once.
        await(() -> DiskEventStore.getInstance().getEventCount() == 0);
    }
}
