package com.android.bluetooth.ble.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.bluetooth.plugin.DownloadListener;
import app.bluetooth.plugin.DownloadRequest;
import app.bluetooth.plugin.PluginCallback;
import app.bluetooth.plugin.PluginDownloadManager;
import app.bluetooth.plugin.PluginInfo;

import com.android.bluetooth.ble.app.Constants;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plugin update check: the version info is fetched, a newer plugin is seen, fetched and unpacked. */
@RunWith(RobolectricTestRunner.class)
public class PluginUpdateCheckTest {
    private final LoopbackServer server = new LoopbackServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for one download and keeps where it went. */
    static class Completion implements DownloadListener {
        final CountDownLatch done = new CountDownLatch(1);
        String path;
        int failure;

        @Override
        public void onFailure(int reason) {
            failure = reason;
            done.countDown();
        }

        @Override
        public void onProgress(int percent, long totalBytes) {
        }

        @Override
        public void onComplete(String filePath, long totalBytes) {
            path = filePath;
            done.countDown();
        }
    }

    private String fetch(String objectPath, String target) throws Exception {
        Completion c = new Completion();
        assertTrue(PluginDownloadManager.getInstance(app).enqueue(new DownloadRequest(objectPath, target, c, null)));
        assertTrue(c.done.await(10, TimeUnit.SECONDS));
        assertEquals(0, c.failure);
        return c.path;
    }

    @Test
    public void newerPluginIsFoundFetchedAndUnpackedEqualVersionNeedsNothing() throws Exception {
        String versionFile = Constants.getPluginVersionInfoFileName();
        String platform = Constants.getNormalizedVendor();
        server.putFile("/bluetoothencrypt/plugin/" + versionFile, ("{\"config_version\":3,\"version_info\":[{"
                + "\"package_name\":\"com.xiaomi.bluetooth\",\"platform\":\"" + platform + "\","
                + "\"qigsaw_version\":\"1.0.0_1.6\",\"zip_size\":\"2048\"}]}").getBytes("UTF-8"));
        fetch("plugin/" + versionFile, versionFile);
        PluginManager manager = new PluginManager(app);
        assertTrue(manager.hasResourceFile());

        assertEquals(0, manager.checkVersion("", "", "1.0.0_1.6", platform).flags);
        PluginInfo info = manager.checkVersion("", "", "1.0.0_1.5", platform);
        assertEquals(1, info.flags);

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("com.xiaomi.bluetooth/"));
            out.putNextEntry(new ZipEntry("com.xiaomi.bluetooth/qigsaw_1.0.0_1.6.json"));
            out.write("{}".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("com.xiaomi.bluetooth/base.apk"));
            out.write(new byte[]{1, 2, 3});
        }
        server.putFile("/bluetoothencrypt/plugin/" + info.path, zip.toByteArray());
        String local = fetch("plugin/" + info.path, "com.xiaomi.bluetooth.zip");

        CountDownLatch unpacked = new CountDownLatch(1);
        String[][] names = new String[1][];
        manager.setCallback(new PluginCallback() {
            @Override
            public void onExtractStart(String srcPath) {
            }

            @Override
            public void onExtractSuccess(String srcPath, int resourceCount, String[] resourceNames) {
                names[0] = resourceNames;
                unpacked.countDown();
            }

            @Override
            public void onExtractFailed(String srcPath, int errorCode) {
                unpacked.countDown();
            }
        });
        manager.startWorker();
        manager.sendTask(local);
        assertTrue(unpacked.await(10, TimeUnit.SECONDS));
        manager.stopWorker();
        assertTrue(Arrays.toString(names[0]), Arrays.asList(names[0]).stream()
                .anyMatch(n -> n.endsWith("com.xiaomi.bluetooth/qigsaw_1.0.0_1.6.json")));
    }
}
