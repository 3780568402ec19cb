/*
 * Robolectric tests of the installer activity: open() starts it with one module name in the
 * KEY_MODULE_NAMES extra, runs it through setup and idles the main looper, so the install has
 * finished by the time a test checks the result. A known module leaves it finishing with
 * RESULT_OK, while an unknown one shows the unavailable-module message and finishes with
 * RESULT_CANCELED.
 */
package com.xiaomi.bluetooth.qigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.xiaomi.bluetooth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The installer screen: it installs the modules it is given, or shows why it cannot. */
@RunWith(RobolectricTestRunner.class)
public class QigsawInstallerTest {

    @Test
    public void installsTheModuleAndFinishesWithOk() {
        // "fc" installs and the activity finishes on its own with RESULT_OK.
        QigsawInstaller installer = open("fc");
        assertTrue(installer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(installer).getResultCode());
    }

    @Test
    public void anUnknownModuleShowsWhyAndFinishes() {
        QigsawInstaller installer = open("noSuchFeature");
        TextView status = installer.findViewById(R.id.qigsaw_installer_status);
        // The status view shows the installer's unavailable-module string.
        assertEquals(installer.getString(R.string.installer_error_module_unavailable), status.getText().toString());
        assertTrue(installer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(installer).getResultCode());
    }

    private static QigsawInstaller open(String module) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QigsawInstaller.class)
                .putStringArrayListExtra(QigsawInstaller.KEY_MODULE_NAMES, new ArrayList<>(Arrays.asList(module)));
        QigsawInstaller installer = Robolectric.buildActivity(QigsawInstaller.class, intent).setup().get();
        // Idling lets the install session's states reach the activity before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return installer;
    }
}
