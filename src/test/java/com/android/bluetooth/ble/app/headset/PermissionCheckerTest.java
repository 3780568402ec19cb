/*
 * Checks PermissionChecker against packages installed in the shadow PackageManager. A caller
 * passes only when its package's signature equals the one installed for com.android.settings,
 * which setup installs before every test. callFrom fakes the binder's calling uid and pid and maps
 * that uid to a package name, which is how checkPermission finds the caller. isPackageAllowed is
 * given the name directly.
 */
package com.android.bluetooth.ble.app.headset;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** The caller check HeadsetBinder puts in front of the settings calls. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    private static final int CALLER_UID = 10123;
    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

    private void install(String name, String signatureHex) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // The signatures are built from hex strings, and the tests depend only on whether two of
        // them are equal.
        info.signatures = new Signature[] {new Signature(signatureHex)};
        shadowOf(pm).installPackage(info);
    }

    private void callFrom(String name) {
        ShadowBinder.setCallingUid(CALLER_UID);
        ShadowBinder.setCallingPid(4321);
        // Without this mapping the uid resolves to no package name.
        shadowOf(pm).setNameForUid(CALLER_UID, name);
    }

    @Before
    public void installSettings() {
        install("com.android.settings", "a1b2c3");
    }

    @Test
    public void callerSignedLikeSettingsIsAllowed() {
        install("com.android.bluetooth", "a1b2c3");
        // Same signature as settings, so both the name check and the calling-uid check pass.
        callFrom("com.android.bluetooth");
        PermissionChecker checker = new PermissionChecker(pm);

        assertTrue(checker.isPackageAllowed("com.android.bluetooth"));
        assertTrue(checker.checkPermission(pm));
    }

    @Test
    public void otherSignaturesAndUnknownPackagesAreRefused() {
        install("com.android.bluetooth", "0f0f0f");
        install("com.mi.earphone", "0e0e0e");
        PermissionChecker checker = new PermissionChecker(pm);

        callFrom("com.android.bluetooth");
        // Installed, but signed differently from settings, so it is refused.
        assertFalse(checker.checkPermission(pm));
        callFrom("com.mi.earphone");
        assertFalse(checker.checkPermission(pm));
        // A package that was never installed is refused as well.
        assertFalse(checker.isPackageAllowed("com.example.other"));
    }
}
