/*
 * Runs the Qigsaw group downloader against a JDK HttpServer bound to loopback. It checks the
 * callbacks for a two-file group and checks that files are removed when one download fails. Each
 * test builds DownloadRequests through run, starts the group, and blocks on the Recorder's latch
 * until a terminal callback arrives. The server answers any path containing "missing" with 404 and
 * every other path with "content of " plus the path, so each test can compute the expected bytes
 * from the file name alone.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iqiyi.android.qigsaw.core.splitdownload.DownloadCallback;
import com.iqiyi.android.qigsaw.core.splitdownload.DownloadRequest;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The group downloader, as Qigsaw drives it, against a server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderTest {
    /**
     * Created and started before every test and stopped after it, so no test sees another's
     * requests.
     */
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Android creates the manifest's providers at process start; Robolectric waits to be asked.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Port 0 lets the system pick a free port; the real port is read back into base once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("content of " + path).getBytes("UTF-8");
            if (path.contains("missing")) {
                // A length of -1 tells HttpServer there is no body, so nothing is written for the
                // 404.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                // The declared length must equal the bytes written; for "/a.apk" the body is
                // "content of /a.apk", which is 17 bytes.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Runs after either branch, so the exchange is ended for both the 404 and the 200
            // answer.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void fetchesBothFilesOfTheGroup() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "splits");
        Recorder recorder = run(dir, "a.apk", "b.apk");
        // The order is exact: one start, one progress event per file of the two-file group, then
        // completed, with nothing after it.
        assertEquals(Arrays.asList("start", "progress", "progress", "completed"), recorder.events);
        assertArrayEquals("content of /a.apk".getBytes("UTF-8"), Files.readAllBytes(new File(dir, "a.apk").toPath()));
        assertArrayEquals("content of /b.apk".getBytes("UTF-8"), Files.readAllBytes(new File(dir, "b.apk").toPath()));
    }

    @Test
    public void aFailedFileFailsTheGroupAndDeletesItsFiles() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "failed");
        Recorder recorder = run(dir, "a.apk", "missing.apk");
        // Only the last event is checked, so the test does not fix how many start or progress
        // events come before the error.
        assertEquals("error " + GroupTaskDownloader.ERROR_DOWNLOAD, recorder.events.get(recorder.events.size() - 1));
        // a.apk itself was served with 200, so its absence shows that a failure in the group
        // removes files that had already downloaded.
        assertFalse(new File(dir, "a.apk").exists());
    }

    private Recorder run(File dir, String... names) throws InterruptedException {
        List<DownloadRequest> requests = new ArrayList<>();
        for (String name : names) {
            // Each request names the full URL, the target directory and the file name, so every
            // file lands in dir under its own name.
            requests.add(new DownloadRequest(base + name, dir.getAbsolutePath(), name, "fc"));
        }
        Recorder recorder = new Recorder();
        // All requests go in as one group with id 1, and the downloader reports to the Recorder as
        // a group.
        new SampleDownloader().startDownload(1, requests, recorder);
        // A wait longer than 20 seconds without completed, error or canceled fails the test
        // instead of letting it hang.
        assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
        return recorder;
    }

    /**
     * Records callbacks as strings in the order they arrive; each terminal callback counts the
     * latch down, and the latch starts at one.
     */
    static class Recorder implements DownloadCallback {
        final List<String> events = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        public void onStart() {
            events.add("start");
        }

        public void onProgress(long currentBytes) {
            events.add("progress");
        }

        public void onCompleted() {
            events.add("completed");
            done.countDown();
        }

        public void onError(int errorCode) {
            events.add("error " + errorCode);
            done.countDown();
        }

        public void onCanceled() {
            events.add("canceled");
            done.countDown();
        }
    }
}
