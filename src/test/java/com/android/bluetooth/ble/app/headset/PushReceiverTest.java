/*
 * Sends push broadcasts straight to PushReceiver and checks whether they asked for a sync. The
 * check uses ShadowContentResolver's record for the signed-in account and the headset data
 * authority. Setup adds the account and turns the feature setting on before each test. Only a
 * watermark push with the headset sync name leads to a request, whose extras carry the push data
 * and a force flag.
 */
package com.android.bluetooth.ble.app.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** A MiCloud watermark push asks the account's headset data sync to run. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * The sync status is read under this authority. A request made for any other authority would
     * not show here.
     */
    private static final String AUTHORITY = "com.android.bluetooth.ble.app.headsetdata.provider";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The account the receiver finds through AccountManager. The sync record is looked up for this
     * same account.
     */
    private final Account account = new Account("10001", "com.xiaomi");

    @Before
    public void signIn() {
        shadowOf(AccountManager.get(context)).addAccount(account);
        // The feature is on in every test, so a push refused in the second test is refused for its
        // type or name.
        Settings.Global.putString(context.getContentResolver(), "mi_tws_hs_feature_enable", "true");
    }

    private void push(String type, String name, String data) {
        Intent intent = new Intent("com.xiaomi.micloud.push")
                .setComponent(new ComponentName(context, PushReceiver.class))
                .putExtra("pushType", type).putExtra("pushName", name).putExtra("pushData", data);
        context.sendBroadcast(intent);
        // onReceive runs on the main looper, so it must run before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watermarkPushRequestsAForcedSyncWithThePushData() {
        push("watermark", "micloud.kit.miuibluetooth.headsetonline.sync", "1700");

        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
        // Exactly one request for this account and authority.
        assertEquals(1, status.syncRequests);
        Bundle extras = status.syncExtras;
        assertEquals("1700", extras.getString("pushData"));
        assertTrue(extras.getBoolean("force"));
    }

    @Test
    public void otherPushTypesAndNamesRequestNothing() {
        push("watermark", "micloud.kit.other.sync", "1");
        // The right name, but type "data" instead of "watermark".
        push("data", "micloud.kit.miuibluetooth.headsetonline.sync", "1");
        assertEquals(0, requests());
    }

    private int requests() {
        // Passing false keeps getStatus from creating a record. A null record means no sync was
        // ever requested.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY, false);
        return status == null ? 0 : status.syncRequests;
    }
}
