/*
 * Each test opens the settings fragment in a bare FragmentActivity after setting its preconditions
 * through shadows: Bluetooth on, a ready SIM, an account, the active subscriptions and a binder
 * for MiuiVirtualCallService. The switch is driven through callChangeListener, as a user tap would
 * drive it, and the agreement dialog is answered through its positive button. The stored setting
 * is read back from Settings.Global offline_chat with -1 as the default, so an unwritten value
 * fails.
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
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;

import com.android.bluetooth.ble.app.virtualCall.MiuiVirtualCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Collections;
import java.util.List;

/**
 * The HyperCall settings screen opens with its offline-call switch and device list; turning
 * the switch on (SIM and account present, Bluetooth on) shows the agreement, and agreeing binds the
 * virtual call service, starts the device scan and stores the setting; turning it off stores off.
 */
@RunWith(RobolectricTestRunner.class)
public class HyperCallPreferenceFragmentTest {
    @Test
    public void offlineCallSwitchAgreesBindsServiceAndStoresSetting() {
        Application app = RuntimeEnvironment.getApplication();
        // One active subscription with id 1 and a phone number.
        HyperCallPreferenceFragment fragment = openSettings(Collections.singletonList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setNumber("13812345678").buildSubscriptionInfo()));

        CheckBoxPreference offlineChat = fragment.findPreference("OfflineChat");
        assertNotNull(offlineChat);
        // The screen holds exactly two preferences: the switch and the device list.
        assertEquals(2, fragment.getPreferenceScreen().getPreferenceCount());

        // callChangeListener returning true means the change is accepted; the agreement dialog is
        // then the latest dialog shown.
        assertTrue(offlineChat.callChangeListener(true));
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(agreement);
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, including the service connection, before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(offlineChat.isChecked());
        // Set once the bind to the virtual call service connects.
        assertNotNull(fragment.virtualCallService);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "offline_chat", -1));

        // Turning the switch off writes 0, with no dialog.
        offlineChat.callChangeListener(false);
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "offline_chat", -1));
    }

    @Test
    public void agreeingWhileSubscriptionsAreNotLoadedTurnsTheSwitchBackOff() {
        Application app = RuntimeEnvironment.getApplication();
        // A null subscription list leaves no phone number to use.
        HyperCallPreferenceFragment fragment = openSettings(null);

        CheckBoxPreference offlineChat = fragment.findPreference("OfflineChat");
        assertTrue(offlineChat.callChangeListener(true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The work posted by the click must run before the switch state is read.
        shadowOf(Looper.getMainLooper()).idle();

        // With no number known yet the feature is off again, and stored as off.
        assertFalse(offlineChat.isChecked());
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "offline_chat", -1));
    }

    /**
     * Bluetooth on, a ready SIM, a signed-in account and these active subscriptions; the virtual call
     * service can be bound; the settings screen is shown.
     */
    private static HyperCallPreferenceFragment openSettings(List<SubscriptionInfo> subscriptions) {
        Application app = RuntimeEnvironment.getApplication();
        // All of these are set before the fragment is created.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(AccountManager.get(app)).addAccount(new Account("user", "com.xiaomi"));
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(subscriptions);
        // bindService with exactly this component intent connects to the binder of a created
        // MiuiVirtualCallService.
        ComponentName component = new ComponentName("com.xiaomi.bluetooth",
                "com.android.bluetooth.ble.app.virtualCall.MiuiVirtualCallService");
        Intent bindIntent = new Intent().setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, component,
                Robolectric.buildService(MiuiVirtualCallService.class).create().get().onBind(bindIntent));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HyperCallPreferenceFragment fragment = new HyperCallPreferenceFragment();
        // The main looper is idled after this chain, so the fragment's view and preferences exist
        // before the fragment is returned.
        activity.getSupportFragmentManager().m().b(android.R.id.content, fragment).i();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }
}
