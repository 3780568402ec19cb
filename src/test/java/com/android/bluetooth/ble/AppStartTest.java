/*
 * Boots the application as the platform would under Robolectric and shows its log. setUp replays
 * the entries logged while the Application was created, then streams later entries to standard
 * output until tearDown. The test checks the Application type and the installed features, creates
 * every service the app queued, then broadcasts each android.* action that the manifest's
 * receivers declare. The main looper is idled after each step so posted work runs before the next
 * one.
 */
package com.android.bluetooth.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The program's start, as Android runs it: Robolectric creates the Application named in the
 * manifest and runs onCreate; then every system broadcast that a manifest receiver declares is
 * delivered, and the app's log goes to the console. README: the start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void printTheLog() {
        // What the app logged while Robolectric created it, then the rest as it comes.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Prints each item as letter/tag: message. The letter is picked by priority minus 2,
            // so Log.VERBOSE (2) gives 'V' and Log.INFO (4) gives 'I'; Math.max keeps a priority
            // below 2 at index 0.
            System.out.println("VDIWEA".charAt(Math.max(0, item.type - 2)) + "/" + item.tag + ": " + item.msg);
        }
        // From here ShadowLog writes each new entry to standard output itself, so the replay above
        // covers only entries logged earlier.
        ShadowLog.stream = System.out;
    }

    @After
    public void stopPrinting() {
        // Stops the streaming so later tests in the same run do not print to the console.
        ShadowLog.stream = null;
    }

    @Test
    public void startsTheAppAndDeliversTheSystemBroadcasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MiuiApplication);
        // Lets work posted during onCreate run before the feature flags and the installed features
        // are read.
        idleMain();

        MultiFeatureManager manager = MultiFeatureManager.getInstance(app);
        Log.i("AppStart", "process=" + Application.getProcessName() + " qigSawEnabled=" + MiuiApplication.qigSawEnabled
                + " featureInitialized=" + MiuiApplication.featureInitialized
                + " installed=" + manager.getInstalledFeatures());
        assertTrue(MiuiApplication.featureInitialized);
        assertTrue(manager.hasFeatureInstalled(MultiFeatureManager.FEATURE_FC));
        assertTrue(manager.hasFeatureInstalled(MultiFeatureManager.FEATURE_PRELOAD));

        // Android creates the services the application started (the nearby service the boot check reaches).
        Intent started;
        // getNextStartedService removes each intent it returns, so the loop ends when the queue is
        // empty. Services started by a service created here are picked up in the same loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Log.i("AppStart", "start service " + started.getComponent().getClassName());
            // The class is loaded by its component name and must be a Service subclass, or
            // asSubclass throws. startCommand(0, 1) passes no flags and start id 1.
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                    .create().startCommand(0, 1);
        }

        Log.i("AppStart", "system broadcasts the manifest's receivers declare: " + systemActions());
        for (String action : systemActions()) {
            Intent intent = new Intent(action);
            // Only the adapter state broadcast gets an extra: STATE_ON, so receivers read
            // Bluetooth as turned on.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                intent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
            }
            Log.i("AppStart", "broadcast " + action);
            try {
                app.sendBroadcast(intent);
                // Idling after each send lets receivers, and work they post, finish before the
                // next action.
                idleMain();
            } catch (RuntimeException e) {
                // The start goes on to the next broadcast; the failure shows in the log.
                Log.e("AppStart", "broadcast " + action + " failed", e);
            }
        }
    }

    /** The android.* actions of the manifest's receivers. */
    static List<String> systemActions() throws Exception {
        // AndroidManifest.xml is read relative to the working directory, so the run must start
        // where that file lies.
        NodeList receivers = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("AndroidManifest.xml")).getElementsByTagName("receiver");
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < receivers.getLength(); i++) {
            NodeList list = ((Element) receivers.item(i)).getElementsByTagName("action");
            for (int j = 0; j < list.getLength(); j++) {
                // The default DocumentBuilderFactory is not namespace-aware, so the attribute is
                // looked up by its literal prefixed name.
                String name = ((Element) list.item(j)).getAttribute("android:name");
                // An action declared by several receivers is kept once, so each is broadcast once,
                // in first-seen order.
                if (name.startsWith("android.") && !actions.contains(name)) {
                    actions.add(name);
                }
            }
        }
        return actions;
    }

    /**
     * Runs the main looper 20 times with a 50 ms real sleep between runs, about 1 s in all, so
     * work handed over from other threads gets picked up. It then moves the looper clock 2 s so
     * delayed posts fire.
     */
    static void idleMain() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }
}
