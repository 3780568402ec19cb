/*
 * Drives the HyperCall settings fragment under Robolectric. openSettings sets up the shadows and
 * the service binding before it attaches the fragment. Each test then fires the switch's change
 * listener and clicks the agreement dialog's positive button. It idles the main looper so that
 * posted work runs before the assertions read the checkbox, the bound service, the Settings.Global
 * value or the device list. The Contacts provider answers the number lookups that the device-list
 * test needs.
 */
package com.android.bluetooth.ble.app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;

import com.android.bluetooth.ble.app.virtualCall.MiuiVirtualCallService;
import com.android.bluetooth.ble.app.virtualCall.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * The HyperCall settings screen opens with its offline-call switch and device list; turning
 * the switch on (SIM and account present, Bluetooth on) shows the agreement, and agreeing binds the
 * virtual call service, starts the device scan and stores the setting; turning it off stores off.
 * A contact's device that the scan sees again with other data keeps one entry in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class HyperCallPreferenceFragmentTest {
    @Test
    public void offlineCallSwitchAgreesBindsServiceAndStoresSetting() {
        Application app = RuntimeEnvironment.getApplication();
        // One active subscription that carries a number, so the agreement path has a number to
        // work with.
        HyperCallPreferenceFragment fragment = openSettings(Collections.singletonList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setNumber("13812345678").buildSubscriptionInfo()));

        CheckBoxPreference offlineChat = fragment.findPreference("OfflineChat");
        assertNotNull(offlineChat);
        // The screen shows exactly two top-level preferences when it first opens, so adding or
        // removing one breaks this count.
        assertEquals(2, fragment.getPreferenceScreen().getPreferenceCount());

        // callChangeListener only returns the listener's verdict and does not check the box
        // itself; the checked state is asserted only after the dialog is agreed.
        assertTrue(offlineChat.callChangeListener(true));
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(agreement);
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle, the binding and the settings write posted by the click may not have
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(offlineChat.isChecked());
        assertNotNull(fragment.virtualCallService);
        // The default of -1 makes a missing write fail distinctly from a stored 0 or 1.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "offline_chat", -1));

        // Turning the switch off needs no dialog or idle: the stored value is 0 straight after the
        // listener call.
        offlineChat.callChangeListener(false);
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "offline_chat", -1));
    }

    @Test
    public void agreeingWhileSubscriptionsAreNotLoadedTurnsTheSwitchBackOff() {
        Application app = RuntimeEnvironment.getApplication();
        // A null list models subscriptions that are not loaded yet.
        HyperCallPreferenceFragment fragment = openSettings(null);

        CheckBoxPreference offlineChat = fragment.findPreference("OfflineChat");
        assertTrue(offlineChat.callChangeListener(true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With no number known yet the feature is off again, and stored as off.
        assertFalse(offlineChat.isChecked());
        // Expecting 0 rather than -1 means the fragment must actively write off, not merely skip
        // writing on.
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "offline_chat", -1));
    }

    /** The phone's contacts: every number looked up belongs to one contact. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created, so Robolectric can register it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"display_name"});
            cursor.addRow(new Object[] {"Mum"});
            // Any path under /data/phones gets the single row whatever the selection, and other
            // paths get null.
            return uri.getPath().startsWith("/data/phones") ? cursor : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Insert, delete and update change nothing, because the tests only exercise reads.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aListedDeviceSeenAgainWithOtherDataStaysOneEntry() {
        HyperCallPreferenceFragment fragment = openSettings(Collections.singletonList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setNumber("13812345678").buildSubscriptionInfo()));
        // Registered after the screen opens but before the switch turns on, so it is in place when
        // scan results need a contact name.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        CheckBoxPreference offlineChat = fragment.findPreference("OfflineChat");
        offlineChat.callChangeListener(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A contact's phone advertises its number; the scan sees it twice, at another signal strength.
        byte[] number = Util.encryptDecrypt("13900000002".getBytes(StandardCharsets.UTF_8),
                "PHONE_NUM_ENC_KEY".getBytes(StandardCharsets.UTF_8));
        // A 67-byte raw advertisement. The fixed bytes go first, the encrypted number's length
        // goes at index 17 and its bytes from index 18, and unset bytes stay zero.
        byte[] adv = new byte[67];
        System.arraycopy(new byte[] {66, 0x16, 0x2d, (byte) 0xfd, 3, 5, 1, 1, 0, 2, 0}, 0, adv, 0, 11);
        adv[17] = (byte) number.length;
        System.arraycopy(number, 0, adv, 18, number.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Takes the first registered callback, which the agreement step started. If no scan was
        // registered, iterator().next() throws NoSuchElementException.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Same address and record at RSSI -50 and then -60, so the second result must update the
        // existing entry rather than add one.
        for (int rssi : new int[] {-50, -60}) {
            scan.onScanResult(1, new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:03"),
                    ScanRecord.parseFromBytes(adv), rssi, 0));
            // Idling after each result lets the fragment handle it before the next one arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, HyperCallPreferenceFragment.getDeviceCategory(fragment).getPreferenceCount());
    }

    /**
     * Bluetooth on, a ready SIM, a signed-in account and these active subscriptions; the virtual call
     * service can be bound; the settings screen is shown.
     */
    private static HyperCallPreferenceFragment openSettings(List<SubscriptionInfo> subscriptions) {
        Application app = RuntimeEnvironment.getApplication();
        // Each shadow is set before the fragment exists, so its start-up checks see Bluetooth on,
        // a ready SIM, an account and the given subscriptions.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(AccountManager.get(app)).addAccount(new Account("user", "com.xiaomi"));
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(subscriptions);
        ComponentName component = new ComponentName("com.xiaomi.bluetooth",
                "com.android.bluetooth.ble.app.virtualCall.MiuiVirtualCallService");
        Intent bindIntent = new Intent().setComponent(component);
        // Binding to this component hands over the binder of a real service instance created here,
        // which the fragment receives once the looper idles.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, component,
                Robolectric.buildService(MiuiVirtualCallService.class).create().get().onBind(bindIntent));
        // setup moves the activity through create, start and resume so a fragment can be attached.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HyperCallPreferenceFragment fragment = new HyperCallPreferenceFragment();
        activity.getSupportFragmentManager().m().b(android.R.id.content, fragment).i();
        // Runs the pending fragment transaction, so the preferences exist when the fragment is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }
}
