/*
 * Decides whether the current Binder caller may use the service, judging by calling uid and by the
 * signing certificates of its packages. Root and system uids pass at once. Any other caller passes
 * if one of its packages either has a signature array equal to the one read from the settings
 * package at construction, or has a signature whose MD5, SHA1 or SHA256 digest equals the stored
 * digest for that package name. Name-only entries in the map serve isPackageAllowed, which checks
 * presence alone.
 */
package com.android.bluetooth.ble.app.headset;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.util.Log;

import com.android.bluetooth.ble.app.BluetoothUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

public final class PermissionChecker {
    /**
     * Maps package name to stored digests; a null value marks a package allowed by name that has
     * no digest to match.
     */
    private HashMap allowedPackages = new HashMap();
    /**
     * Read once in the constructor; stays null if the settings package is not found.
     */
    private Signature[] expectedSignatures;

    public PermissionChecker(PackageManager packageManager) {
        initAllowedPackages(packageManager);
    }

    /**
     * Each digest helper returns an empty array instead of throwing when the algorithm name is not
     * available.
     */
    private byte[] computeMd5(Signature signature) {
        try {
            return MessageDigest.getInstance("MD5").digest(signature.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            return new byte[0];
        }
    }

    private byte[] computeSha1(Signature signature) {
        try {
            return MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            return new byte[0];
        }
    }

    private byte[] computeSha256(Signature sig) {
        try {
            return MessageDigest.getInstance("SHA256").digest(sig.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            return new byte[0];
        }
    }

    private void initAllowedPackages(PackageManager pm) {
        this.allowedPackages.put("android.uid.system:1000", null);
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, so the signatures field is filled in.
            this.expectedSignatures = pm.getPackageInfo("com.android.settings", 64).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("PermissionCheckUtil", "PackageManager not found");
        }
        // The only entry with digests; its MD5, SHA1 and SHA256 values are given as hex text.
        this.allowedPackages.put("com.mi.earphone", new TrustedSignature(
                BluetoothUtil.hexStringToBytes("a626aafaa76f1f07dacc091b6f8de5dd"),
                BluetoothUtil.hexStringToBytes("fc8e38949d5a5909afcc2b2e967aac3da9a8af13"),
                BluetoothUtil.hexStringToBytes("b76dcd0c80b831eead406469c20254d099a0384a4fc88a0c96fe13bf5f7623d8")));
        this.allowedPackages.put("com.android.bluetooth", null);
        this.allowedPackages.put("com.android.settings", null);
        this.allowedPackages.put("com.miui.securitycenter", null);
        this.allowedPackages.put("com.drariro.service", null);
    }

    private boolean matchesMd5(String packageName, byte[] expectedMd5) {
        // Packages allowed by name alone have no digest entry and match no digest.
        TrustedSignature trusted = (TrustedSignature) this.allowedPackages.get(packageName);
        return trusted != null && Arrays.equals(trusted.md5, expectedMd5);
    }

    /**
     * The lookup uses the caller's package name, so a digest matches only the entry registered
     * under that same name.
     */
    private boolean matchesSha1(String packageName, byte[] expectedSha1) {
        TrustedSignature trusted = (TrustedSignature) this.allowedPackages.get(packageName);
        return trusted != null && Arrays.equals(trusted.sha1, expectedSha1);
    }

    private boolean matchesSha256(String packageName, byte[] expectedSha256) {
        TrustedSignature trusted = (TrustedSignature) this.allowedPackages.get(packageName);
        return trusted != null && Arrays.equals(trusted.sha256, expectedSha256);
    }

    /**
     * The result depends on the Binder calling identity, so this must run inside the incoming
     * call, before that identity is cleared.
     */
    protected boolean checkPermission(PackageManager pm) {
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        Log.v("PermissionCheckUtil", "checkPermission call from uid/pid " + uid + "/" + pid);
        // Uid 0 (root) and 1000 (system) pass without any package lookup.
        if (uid == 0 || uid == 1000) {
            return true;
        }
        if (pm == null) {
            Log.e("PermissionCheckUtil", "packageManager null");
            return false;
        }
        boolean matchSigResult = false;
        String[] packages = null;
        // With pid 0, every package sharing the uid is checked; otherwise only the single name
        // that getNameForUid returns is checked.
        if (pid == 0) {
            Log.d("PermissionCheckUtil", "pid == 0");
            packages = pm.getPackagesForUid(uid);
        } else {
            String pkgName = pm.getNameForUid(uid);
            if (pkgName == null) {
                Log.e("PermissionCheckUtil", "package null");
                return false;
            }
            packages = new String[]{pkgName};
        }
        for (String pkgName2 : packages) {
            try {
                Signature[] sigs = pm.getPackageInfo(pkgName2, 64).signatures;
                // Fast path: the whole signature array, in order, equals the one cached from the
                // settings package.
                if (Arrays.equals(sigs, this.expectedSignatures)) {
                    return true;
                }
                // Each signature is tried against all three digests in turn, and the first match
                // returns true, so later signatures and packages are skipped.
                for (Signature sig : sigs) {
                    byte[] md5 = computeMd5(sig);
                    if (md5 == null) {
                        Log.e("PermissionCheckUtil", pkgName2 + " has no MD5 signature");
                    } else if (matchesMd5(pkgName2, md5)) {
                        return true;
                    }
                    byte[] sha1 = computeSha1(sig);
                    if (sha1 == null) {
                        Log.e("PermissionCheckUtil", pkgName2 + " has no SHA1 signature");
                    } else if (matchesSha1(pkgName2, sha1)) {
                        return true;
                    }
                    byte[] sha256 = computeSha256(sig);
                    if (sha256 == null) {
                        Log.e("PermissionCheckUtil", pkgName2 + " has no SHA256 signature");
                    } else if (matchesSha256(pkgName2, sha256)) {
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                // A package that cannot be found is logged, and the loop moves on to the next one.
                nnfe.printStackTrace();
                Log.e("PermissionCheckUtil", "get package [" + pkgName2 + "] info fail", nnfe);
            }
        }
        Log.v("PermissionCheckUtil", "checkPermission failed");
        // matchSigResult is never set, so reaching this line always returns false.
        return matchSigResult;
    }

    /**
     * Presence of the key is enough, so name-only entries with null values count as allowed.
     */
    protected boolean isPackageAllowed(String packageName) {
        return this.allowedPackages.containsKey(packageName);
    }
}
