/*
 * Tests of the feature manager after the app's start has installed its built-in features. setUp
 * waits until both FEATURE_FC and FEATURE_PRELOAD are in, so a late state from that start-up
 * install cannot reach a test's listener. Each install test begins with
 * uninstallAllFeaturesDeferred and filters listener states by module name. The states are
 * delivered when the main looper is idled. The last test reads the shipped device lists and the
 * cloud grant that a content provider stores.
 */
package com.xiaomi.bluetooth.qigsaw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.android.bluetooth.ble.app.CloudControlTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.android.bluetooth.ble.app.headset.miuibluetoothprovider.MiuiBluetoothContentProvider;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The feature manager as the app's start leaves it: Qigsaw installed, the built-in features in. */
@RunWith(RobolectricTestRunner.class)
public class MultiFeatureManagerTest {
    /**
     * The manager is shared per process through getInstance, so state from earlier tests persists
     * unless a test clears it.
     */
    private MultiFeatureManager manager;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Start-up work already posted to the main looper runs before the manager is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        manager = MultiFeatureManager.getInstance(app);
        // The start installs the built-in features on a thread of its own; a late one would reach a test's listener.
        waitFor(() -> manager.hasFeatureInstalled(MultiFeatureManager.FEATURE_FC)
                && manager.hasFeatureInstalled(MultiFeatureManager.FEATURE_PRELOAD));
    }

    @Test
    public void installsAFeatureAndReportsEachStateToTheListener() {
        manager.uninstallAllFeaturesDeferred();
        // A deferred uninstall already shows as not installed right away.
        assertFalse(manager.hasFeatureInstalled(MultiFeatureManager.FEATURE_FC));

        List<Integer> states = new ArrayList<>();
        manager.startInstallFeature(MultiFeatureManager.FEATURE_FC, state -> {
            // Only states for this module are kept, because the listener may also see sessions for
            // other modules.
            if (state.moduleNames().contains(MultiFeatureManager.FEATURE_FC)) {
                states.add(state.status());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // The last state is INSTALLED, and DOWNLOADING appeared before it.
        assertEquals(SplitInstallSessionStatus.INSTALLED, (int) states.get(states.size() - 1));
        assertTrue(states.contains(SplitInstallSessionStatus.DOWNLOADING));
        assertTrue(manager.hasFeatureInstalled(MultiFeatureManager.FEATURE_FC));
    }

    @Test
    public void aCancelBeforeTheSessionStartsCancelsIt() {
        manager.uninstallAllFeaturesDeferred();
        List<Integer> states = new ArrayList<>();
        manager.startInstallFeature(MultiFeatureManager.FEATURE_FC, state -> {
            if (state.moduleNames().contains(MultiFeatureManager.FEATURE_FC)) {
                states.add(state.status());
            }
        });
        // The cancel comes before any idle, so the session is cancelled before it runs and never
        // reaches INSTALLED.
        manager.cancelInstallFeature(MultiFeatureManager.FEATURE_FC);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SplitInstallSessionStatus.CANCELED, (int) states.get(states.size() - 1));
        assertFalse(states.contains(SplitInstallSessionStatus.INSTALLED));
        assertFalse(manager.hasFeatureInstalled(MultiFeatureManager.FEATURE_FC));
    }

    @Test
    public void anUnknownModuleFailsWithItsErrorCode() {
        // The whole state is kept so its errorCode can be read.
        List<SplitInstallSessionState> states = new ArrayList<>();
        manager.startInstallFeature("noSuchFeature", state -> {
            if (state.moduleNames().contains("noSuchFeature")) {
                states.add(state);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, states.size());
        assertEquals(SplitInstallSessionStatus.FAILED, states.get(0).status());
        // Play Core's SplitInstallErrorCode.MODULE_UNAVAILABLE is -2.
        assertEquals(-2, states.get(0).errorCode());
        assertFalse(manager.hasFeatureInstalled("noSuchFeature"));
    }

    @Test
    public void readsTheDeviceListsFromTheShippedData() {
        // The shipped device id list comes back in this order.
        assertArrayEquals(new String[]{"01010100", "01010102", "01011001", "01011007"}, manager.getDeviceIdLists());
        assertTrue(manager.isPFPluginDeviceSupport("01011901"));
        // The PF list is separate: an id from the device id list is not a PF device.
        assertFalse(manager.isPFPluginDeviceSupport("01010100"));

        // A plugin device also needs the cloud's grant for the current split-info version, which the
        // cloud parser stores in the headset data provider.
        assertFalse(manager.isPluginDeviceSupport("01010100"));
        // The provider has to be registered under this authority before the insert below can reach
        // it.
        Robolectric.setupContentProvider(MiuiBluetoothContentProvider.class, "com.android.bluetooth.ble.app.headsetdata.provider");
        ContentValues grant = new ContentValues();
        // A comma-separated list of granted ids: 01010100 is both shipped and granted, 01010102 is
        // shipped but not granted, and 99999999 is granted but not shipped, so only the first
        // passes.
        grant.put("deviceid", "01010100,99999999");
        // The pluginversion has to equal the current split-info version for the grant to count.
        grant.put("pluginversion", "1.3_1.31");
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/bt_grayreleaseplugininfo"), grant);
        assertTrue(manager.isPluginDeviceSupport("01010100"));
        assertFalse(manager.isPluginDeviceSupport("01010102"));
        assertFalse(manager.isPluginDeviceSupport("99999999"));
    }
}
