/*
 * Exercises the cloud clients against a LoopbackServer, with RequestContext set up from the app's
 * RequestEnvFactory before every test. It covers request coding with CloudCoder, chunked
 * rich-media upload and download, refusal of an unknown session, and the PDC SyncClient's create,
 * versioned update, paged listing and delete. It also checks how the auth token is taken from the
 * signed-in account. Tokens are built as a service token plus SECURITY, and the server accepts
 * only sessions that were registered with the same pair.
 */
package com.xiaomi.micloudsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.account.RequestEnvFactory;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.data.IAuthToken;
import com.xiaomi.micloudsdk.exception.CloudRichMediaServerException;
import com.xiaomi.micloudsdk.micloudrichmedia.MiCloudRichMediaManager2;
import com.xiaomi.micloudsdk.micloudrichmedia.MicloudDownload;
import com.xiaomi.micloudsdk.micloudrichmedia.UploadFile;
import com.xiaomi.micloudsdk.micloudrichmedia.UploadResult;
import com.xiaomi.micloudsdk.pdc.Pdc4SyncServerAdapter;
import com.xiaomi.micloudsdk.request.utils.RequestContext;
import com.xiaomi.micloudsdk.utils.CloudCoder;
import com.xiaomi.opensdk.pdc.ConflictResponse;
import com.xiaomi.opensdk.pdc.Constants;
import com.xiaomi.opensdk.pdc.DownloadResponse;
import com.xiaomi.opensdk.pdc.SyncClient;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import loopback.LoopbackServer;
import micloud.compat.independent.request.QueryAuthTokenException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The cloud clients against the loopback server stand-in, as the app's account env joins them. */
@RunWith(RobolectricTestRunner.class)
public class CloudClientsTest {
    /**
     * The security value shared by client tokens and server sessions; the coding test uses it as
     * the key.
     */
    private static final String SECURITY = "c2Vzc2lvbi1rZXktMTIz";
    private final LoopbackServer server = new LoopbackServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server.start();
        // Sets the process-wide request env that the clients query for tokens, so it must run
        // before any client call.
        RequestContext.init(context, RequestEnvFactory.createRequestEnv());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestCodingRoundTripsAndAWrongKeyDoesNotDecode() throws Exception {
        String coded = CloudCoder.encodeString(SECURITY, "fileId=42", "UTF-8");
        assertNotEquals("fileId=42", coded);
        // Decoding with the same key returns the original text, and the encoded form differs from
        // it.
        assertEquals("fileId=42", CloudCoder.decodeString(SECURITY, coded, "UTF-8"));
        // A different key does not yield the original text, which shows the key is part of the
        // coding.
        assertNotEquals("fileId=42", CloudCoder.decodeString("b3RoZXIta2V5", coded, "UTF-8"));
    }

    @Test
    public void richMediaUploadsInChunksAndDownloadsTheSameBytes() throws Exception {
        // Without this session the server refuses "svc-token", as the stale-token test shows with
        // 401.
        server.registerSession("svc-token", SECURITY);
        // 150 KiB from a seeded Random gives the same bytes on every run and is large enough to
        // need more than one chunk.
        byte[] content = new byte[150 * 1024];
        new Random(7).nextBytes(content);
        File source = new File(context.getCacheDir(), "voice.rec");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(content);
        }
        MiCloudRichMediaManager2 manager =
                new MiCloudRichMediaManager2(context, "u1", ExtendedAuthToken.build("svc-token", SECURITY));

        UploadResult uploaded = manager.upload(new UploadFile(source.getPath(), "rec", "rec"));
        assertNotNull(uploaded);
        // The returned file id equals the SHA-1 digest of the content.
        assertEquals(CloudCoder.getDataSha1Digest(content), uploaded.fileId);
        // Counts POSTs to the full-upload path but leaves out the "/digest" request, so only
        // content chunks are counted.
        long chunks = server.requests().stream().filter(r -> r.startsWith("POST /mic/file/v2/user/full")
                && !r.endsWith("/digest")).count();
        assertTrue("uploaded in " + chunks + " chunk(s)", chunks >= 2);

        File target = new File(context.getCacheDir(), "voice.copy");
        assertEquals(MicloudDownload.Result.OK, manager.download2(uploaded.fileId, "rec", target));
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));

        try {
            // Construction itself checks the type, so an "exe" file is refused before any upload
            // is attempted.
            new UploadFile(source.getPath(), "exe", "exe");
            fail("an unsupported type must be refused");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void richMediaWithASessionTheServerDoesNotKnowIsRefused() throws Exception {
        File source = new File(context.getCacheDir(), "small.rec");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[]{1, 2, 3});
        }
        MiCloudRichMediaManager2 manager =
                new MiCloudRichMediaManager2(context, "u1", ExtendedAuthToken.build("stale-token", SECURITY));
        try {
            manager.upload(new UploadFile(source.getPath(), "rec", "rec"));
            fail("an unknown session must be refused");
        } catch (CloudRichMediaServerException e) {
            // The server's 401 reaches the caller as the exception's statusCode.
            assertEquals(401, e.statusCode);
        }
    }

    @Test
    public void pdcSyncCreatesUpdatesListsInPagesDeletesAndReportsConflicts() throws Exception {
        // One record per page, so the two records need two download calls.
        server.setPageSize(1);
        SyncClient client = new SyncClient(new Pdc4SyncServerAdapter("miuibluetooth", "privacy"));
        // No account signed in: the auth error, and nothing reaches the server.
        ConflictResponse refused = client.create(null, null, null, "device", new JSONObject().put("n", 0));
        assertEquals(Constants.ErrorType.AUTH, refused.getError());
        assertTrue(server.requests().isEmpty());
        Account account = new Account("u1", "com.xiaomi");
        Shadows.shadowOf(AccountManager.get(context)).addAccount(account);
        // The token is stored as "token,security" joined by a comma, the same pair the server
        // session was registered with.
        AccountManager.get(context).setAuthToken(account, "micloud", "svc-token," + SECURITY);
        ConflictResponse a = client.create("a", "key-a", null, "device", new JSONObject().put("n", 1));
        ConflictResponse b = client.create("b", "key-b", null, "device", new JSONObject().put("n", 2));
        assertTrue(a.isSuccess() && b.isSuccess());

        // Updating with version 1 succeeds and stores n=3; a second update that also names version
        // 1 then conflicts.
        assertTrue(client.update("a", "key-a", null, "device", new JSONObject().put("n", 3), 1).isSuccess());
        assertEquals(3, server.record("a").getJSONObject("contentJson").getInt("n"));
        ConflictResponse stale = client.update("a", "key-a", null, "device", new JSONObject().put("n", 4), 1);
        assertFalse(stale.isSuccess());
        assertEquals(Constants.ErrorType.CONFLICT, stale.getError());

        // A null cursor starts from the first page, and hasMore plus the returned cursor lead to
        // the next page.
        DownloadResponse first = client.download(null);
        assertEquals(1, first.getRecordCount());
        assertTrue(first.getHasMore());
        DownloadResponse second = client.download(first.getCursor());
        assertEquals(1, second.getRecordCount());
        assertFalse(second.getHasMore());
        // The second page holds "b", so records come back in creation order, a then b.
        assertEquals("b", second.getRecord(0).id);

        assertTrue(client.delete("b", "key-b", 1).isSuccess());
        // A deleted record stays on the server with status "deleted".
        assertEquals("deleted", server.record("b").getString("status"));
    }

    @Test
    public void authTokenComesFromTheSignedInAccountAndNoAccountIsAnAuthError() throws Exception {
        RequestContext.RequestEnv env = RequestEnvFactory.createRequestEnv();
        try {
            // With no account signed in, queryAuthToken throws instead of returning null.
            env.queryAuthToken();
            fail("no account signed in");
        } catch (QueryAuthTokenException expected) {
            // the auth error path
        }
        Account account = new Account("u1", "com.xiaomi");
        Shadows.shadowOf(AccountManager.get(context)).addAccount(account);
        AccountManager.get(context).setAuthToken(account, "micloud", "svc-token," + SECURITY);
        IAuthToken token = env.queryAuthToken();
        // The token comes back with only the part before the comma as authToken.
        assertEquals("svc-token", ((ExtendedAuthToken) token).authToken);
        assertEquals("u1", env.getAccountName());
        // The env returns null for the encrypted account name even with an account signed in.
        assertNull(RequestContext.getRequestEnv().queryEncryptedAccountName());
    }
}
