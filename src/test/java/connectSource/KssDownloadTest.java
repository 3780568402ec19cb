/*
 * Downloads a file from the LoopbackServer through ChannelListenerBase.downloadFile and checks it
 * byte for byte. A TransferControl decides when to stop. StopAfter counts how often the download
 * asks for its state, reports stop once a limit is passed, and keeps the end state reported at the
 * end. The same data and session are used for one full run and one run that is stopped early.
 */
package connectSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.sybedor.kss.KssDef.KssAPIResult;
import cn.sybedor.kss.KssDownload$DownloadTransControl$EndState;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import kss.download.TransferControl;
import loopback.LoopbackServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The file storage download: fetched in ranges through the locked file writer, or stopped by its control. */
@RunWith(RobolectricTestRunner.class)
public class KssDownloadTest {
    private final LoopbackServer server = new LoopbackServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Stops after the given number of state checks and keeps how the transfer ended. */
    static class StopAfter implements TransferControl {
        /**
         * The number of getState calls so far; the test reads it to see how many ranges were
         * fetched.
         */
        int checks;
        final int limit;
        KssDownload$DownloadTransControl$EndState end;

        StopAfter(int limit) {
            this.limit = limit;
        }

        @Override
        public int getState() {
            // Returns 0 while the count is within the limit and 1 after it; with limit 1, the
            // first call gives 0 and the second gives 1.
            return ++checks > limit ? 1 : 0;
        }

        @Override
        public int readData(byte[] buf, int len) {
            // Returns -1 for every read; the test supplies no data this way.
            return -1;
        }

        @Override
        public void onTransferEnd(KssDownload$DownloadTransControl$EndState state) {
            end = state;
        }
    }

    @Test
    public void fileIsFetchedInRangesByteEqualAndAStopEndsTheTransfer() throws Exception {
        // 200 KiB plus 123 bytes, so the size does not fall on a whole-KiB boundary and the last
        // range is shorter than the others.
        byte[] content = new byte[200 * 1024 + 123];
        new Random(3).nextBytes(content);
        server.putFile("/kss/blob", content);
        JSONObject data = new JSONObject().put("kss", new JSONObject()
                .put("url", "https://kss.example/kss/blob").put("size", content.length));
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blob");
        ChannelListenerBase kss = new ChannelListenerBase();
        RejectHandler session = ChannelListenerBase.createProxyHelper(RuntimeEnvironment.getApplication(), "u1",
                com.xiaomi.micloudsdk.data.ExtendedAuthToken.build("t", "c2Vj"));

        // A limit of Integer.MAX_VALUE is never passed in this run, so the transfer is never asked
        // to stop.
        StopAfter never = new StopAfter(Integer.MAX_VALUE);
        assertEquals(KssAPIResult.OK, kss.downloadFile(null, session, never, data, target));
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertEquals(KssDownload$DownloadTransControl$EndState.Finished, never.end);
        // More than one state check means the file was fetched in more than one range.
        assertTrue("ranges fetched: " + never.checks, never.checks > 1);

        StopAfter once = new StopAfter(1);
        // Stopped at the second check, the call returns Cancel; the target is a separate file so
        // the finished copy is left as it is.
        assertEquals(KssAPIResult.Cancel, kss.downloadFile(null, session, once, data, new File(target.getPath() + "2")));
        assertEquals(KssDownload$DownloadTransControl$EndState.Stopped, once.end);
    }
}
