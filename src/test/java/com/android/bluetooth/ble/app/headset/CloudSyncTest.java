/*
 * Puts headset rows into the app's provider as unsynced creations, then runs a sync the way the
 * system would: it binds the sync service, calls startSync on its adapter binder as the system
 * uid, and blocks until onFinished reports a result. sync() asks again while that result reports a
 * sync still in progress, so each call returns only after a finished sync. The test checks two
 * things. With no account, nothing reaches the server and the rows stay pending. Once an account
 * and token are added, both rows become server records and move from the unsynced table to the
 * synced one.
 */
package com.android.bluetooth.ble.app.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** The system's sync of the headset records, through the sync adapter the app declares, against the loopback cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * startSync is passed this same authority, and both table URIs are built from it.
     */
    private static final String AUTHORITY = "com.android.bluetooth.ble.app.headsetdata.provider";
    private static final Uri SYNCED = Uri.parse("content://" + AUTHORITY + "/synceddata");
    private static final Uri UNSYNCED = Uri.parse("content://" + AUTHORITY + "/unsynceddata");
    private final LoopbackServer server = new LoopbackServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same Account is passed to every sync and is later added to the AccountManager shadow, so
     * only the second sync finds it signed in.
     */
    private final Account account = new Account("u1", "com.xiaomi");

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A headset the phone saved and has not synced yet (status 2: to create). */
    private void saved(String mac) {
        ContentValues row = new ContentValues();
        row.put("mac", mac);
        row.put("name", "Headset " + mac);
        row.put("timestamp", System.currentTimeMillis());
        row.put("status", 2);
        row.put("devId", "01010901");
        row.put("devType", "1");
        context.getContentResolver().insert(UNSYNCED, row);
    }

    /**
     * What the system's sync manager does: binds the sync service and asks its adapter for a sync,
     * again while the adapter answers that its last sync, which has reported its end, is still in progress.
     */
    private SyncResult sync() throws Exception {
        Intent intent = new Intent("android.content.SyncAdapter");
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(BluetoothSyncService.class, intent).create().get().onBind(intent));
        // onFinished completes this future, which hands the result back to the test thread
        // whatever thread the adapter reports on.
        CompletableFuture<SyncResult> done = new CompletableFuture<>();
        // The adapter takes sync requests from the system only.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done.complete(result);
            }
        }, AUTHORITY, account, new Bundle());
        // If onFinished is never called, get throws a TimeoutException after 30 s, which fails the
        // test.
        SyncResult result = done.get(30, TimeUnit.SECONDS);
        // Each retry builds and binds a new service instance and returns the first result whose
        // syncAlreadyInProgress flag is false.
        return result.syncAlreadyInProgress ? sync() : result;
    }

    private Set<String> macs(Uri uri) {
        Set<String> macs = new HashSet<>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // The values go into a set, so duplicate macs collapse and row order plays no part
                // in the comparisons below.
                macs.add(cursor.getString(cursor.getColumnIndex("mac")));
            }
        }
        return macs;
    }

    @Test
    public void twoHeadsetsSyncToTwoCloudRecordsAndBackOnceAnAccountIsSignedIn() throws Exception {
        saved("A4:C1:38:00:00:01");
        saved("A4:C1:38:00:00:02");

        // No account signed in: the auth error, nothing goes out and the changes wait.
        sync();
        // The request list is the failure message, so a failing run shows what was sent.
        assertTrue(server.requests().toString(), server.requests().isEmpty());
        assertEquals(2, macs(UNSYNCED).size());

        shadowOf(AccountManager.get(context)).addAccount(account);
        // Adding the account and its token is the only change between the two sync calls, so the
        // second call is the one expected to upload.
        AccountManager.get(context).setAuthToken(account, "micloud", "svc-token,c2Vzc2lvbi1rZXktMTIz");
        sync();

        Set<String> cloud = new HashSet<>();
        // The uploads are expected under record ids r1 and r2; the mac is read from each record's
        // contentJson.
        for (String id : new String[] {"r1", "r2"}) {
            cloud.add(server.record(id).getJSONObject("contentJson").getString("mac"));
        }
        assertEquals(Set.of("A4:C1:38:00:00:01", "A4:C1:38:00:00:02"), cloud);
        // After the upload no row is left pending, and the synced table holds exactly the macs the
        // server has.
        assertTrue(macs(UNSYNCED).isEmpty());
        assertEquals(cloud, macs(SYNCED));
    }
}
