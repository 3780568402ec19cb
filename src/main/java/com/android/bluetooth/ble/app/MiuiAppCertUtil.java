/*
 * Decides whether the current binder caller may use a Bluetooth feature by matching its signing
 * certificate digests against a static map from package name to CertData. A lazily created
 * singleton seeds that map in its constructor, and addWhiteListApp and cleanPreinstallApps add or
 * prune entries later. checkPermission resolves the caller's uid to package names and skips any
 * package whose map value is null. For each remaining package it hashes every signature with MD5,
 * SHA1 and SHA256 and accepts on the first match. isWhiteListApp only tests whether the key is
 * present, so a null-valued entry passes it but never passes checkPermission.
 */
package com.android.bluetooth.ble.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MiuiAppCertUtil {
    /**
     * Volatile so that a thread reading the field after the synchronized block sees a fully
     * constructed instance.
     */
    private static volatile MiuiAppCertUtil instance;
    /**
     * Static and shared by every instance, so each constructor call re-puts its entries into the
     * same map rather than building a new one.
     */
    private static HashMap whiteListApps = new HashMap();
    private static final byte[] presetCertMd5 = {};
    private static final byte[] presetCertSha1 = {};
    private static final byte[] presetCertSha256 = {};
    private static final byte[] partnerCertMd5 = {};
    private static final byte[] partnerCertSha1 = {};
    private static final byte[] partnerCertSha256 = {};
    private static final byte[] debugCertSha1 = {};
    private static final byte[] debugCertSha256 = {};
    private static final byte[] releaseCertSha1 = {};
    private static final byte[] releaseCertSha256 = {};

    /**
     * Protected so subclasses can be built; each construction runs initWhiteList again against the
     * shared static map.
     */
    protected MiuiAppCertUtil() {
        initWhiteList();
    }

    /**
     * Locks on the class object on every call, so at most one instance is created even when
     * callers race.
     */
    public static MiuiAppCertUtil getInstance() {
        synchronized (MiuiAppCertUtil.class) {
            if (instance == null) {
                instance = new MiuiAppCertUtil();
            }
        }
        return instance;
    }

    /**
     * On a missing algorithm it logs and returns an empty array instead of throwing, so
     * checkPermission keeps going to the next digest.
     */
    private byte[] computeMd5(Signature signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            return digest.digest(signature.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            Log.e("MiuiAppCertUtil", "Does not support MD5");
            return new byte[0];
        }
    }

    private byte[] computeSha1(Signature signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            return digest.digest(signature.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            Log.e("MiuiAppCertUtil", "Does not support SHA1");
            return new byte[0];
        }
    }

    private byte[] computeSha256(Signature signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            return digest.digest(signature.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            Log.e("MiuiAppCertUtil", "Does not support SHA256");
            return new byte[0];
        }
    }

    /**
     * Reads two hex characters per byte, e.g. "0aff" gives {0x0A, (byte) 0xFF}, which is -1. An
     * odd length makes the last substring throw, and that is caught so the result is an empty
     * array; empty input also returns an empty array.
     */
    private byte[] hexToBytes(String src) {
        try {
            if (src.length() < 1) {
                return new byte[0];
            }
            byte[] encrypted = new byte[src.length() / 2];
            int i = 0;
            for (int i2 = 0; i2 < src.length(); i2 += 2) {
                encrypted[i] = (byte) Integer.parseInt(src.substring(i2, i2 + 2), 16);
                i++;
            }
            return encrypted;
        } catch (Exception e) {
            Log.e("MiuiAppCertUtil", "error " + e);
            return new byte[0];
        }
    }

    /**
     * Entries put with a null value mark packages that isWhiteListApp accepts but checkPermission
     * never verifies. Entries with verified false are the ones cleanPreinstallApps removes.
     */
    private void initWhiteList() {
        whiteListApps.put("com.miui.voiceassist", null);
        whiteListApps.put("", null);

        CertData data = new CertData(this);
        data.keyData = presetCertMd5;
        data.certData = presetCertSha1;
        data.sigData = presetCertSha256;
        data.verified = true;
        whiteListApps.put("", data);

        CertData data2 = new CertData(this);
        data2.keyData = partnerCertMd5;
        data2.certData = partnerCertSha1;
        data2.sigData = partnerCertSha256;
        data2.verified = false;
        whiteListApps.put("cn.ninebot.ninebot", data2);

        // The digests are chosen by whether the running build is signed with release keys; keyData
        // stays null, so the MD5 comparison for this entry can never succeed.
        CertData data3 = new CertData(this);
        if (Build.TAGS.equals("release-keys")) {
            data3.certData = releaseCertSha1;
            data3.sigData = releaseCertSha256;
        } else {
            data3.certData = debugCertSha1;
            data3.sigData = debugCertSha256;
        }
        data3.verified = true;
        whiteListApps.put("", data3);

        whiteListApps.put("com.xiaomi.mi_connect_service", null);

        CertData data4 = new CertData(this);
        data4.keyData = hexToBytes("");
        data4.certData = hexToBytes("");
        data4.sigData = hexToBytes("");
        data4.verified = true;
        whiteListApps.put("com.miui.mishare.connectivity", data4);
    }

    private void logCertificate(byte[] certificate) {
        StringBuilder sb = new StringBuilder();
        for (byte b : certificate) {
            sb.append(String.format("", Byte.valueOf(b)));
        }
        Log.v("MiuiAppCertUtil", "Cert: (" + certificate.length + "): " + sb.toString());
    }

    /**
     * Precondition: the package must map to a non-null CertData, otherwise the cast result is null
     * and the field access throws; checkPermission checks this before calling.
     */
    private boolean matchesMd5(String packageName, byte[] md5) {
        return Arrays.equals(((CertData) whiteListApps.get(packageName)).keyData, md5);
    }

    private boolean matchesSha1(String packageName, byte[] sha1) {
        return Arrays.equals(((CertData) whiteListApps.get(packageName)).certData, sha1);
    }

    private boolean matchesSha256(String packageName, byte[] sha256) {
        return Arrays.equals(((CertData) whiteListApps.get(packageName)).sigData, sha256);
    }

    /**
     * Replaces any existing entry for the same name, including a null-valued one.
     */
    protected void addWhiteListApp(String name, CertData data) {
        whiteListApps.put(name, data);
        Log.d("MiuiAppCertUtil", "addWhiteListApp: " + name);
    }

    /**
     * Removes through the iterator so the map can be changed during the walk without a
     * ConcurrentModificationException; null-valued entries are kept.
     */
    protected void cleanPreinstallApps() {
        try {
            Iterator it = whiteListApps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry item = (Map.Entry) it.next();
                if (item.getValue() != null && !((CertData) item.getValue()).verified) {
                    Log.d("MiuiAppCertUtil", "clean app  " + ((String) item.getKey()) + " ---- " + ((CertData) item.getValue()).verified);
                    it.remove();
                }
            }
        } catch (Exception e) {
            Log.e("MiuiAppCertUtil", "error clean preinstall " + e);
        }
    }

    /**
     * Returns true for root and the system uid, for a listed package with a matching digest, or
     * under the debug bypass; otherwise it returns false, including when the package manager is
     * null or the uid has no name.
     */
    protected boolean checkPermission(PackageManager packageManager) {
        // on a build not signed with release keys, the debug log property lets every caller through
        if (!Build.TAGS.equals("release-keys") && Log.isLoggable("AppPermissionDebug", 2)) {
            return true;
        }
        String[] callingPackages;
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingPid();
        Log.v("MiuiAppCertUtil", "checkPermission call from uid/pid " + callingUid + "/" + callingPid);
        if (callingUid == 0 || callingUid == 1000) {
            return true;
        }
        if (packageManager == null) {
            Log.e("MiuiAppCertUtil", "packageManager null");
            return false;
        }
        // With a pid of 0 every package sharing the uid is tried; otherwise only the single name
        // the uid resolves to.
        if (callingPid == 0) {
            callingPackages = packageManager.getPackagesForUid(callingUid);
        } else {
            String name = packageManager.getNameForUid(callingUid);
            if (name == null) {
                Log.e("MiuiAppCertUtil", "package null");
                return false;
            }
            callingPackages = new String[]{name};
        }
        for (String packageName : callingPackages) {
            if (whiteListApps.get(packageName) == null) {
                continue;
            }
            try {
                // Flag 64 is GET_SIGNATURES, which fills info.signatures.
                PackageInfo info = packageManager.getPackageInfo(packageName, 64);
                // Each signature is checked MD5 first, then SHA1, then SHA256. The first digest
                // that matches returns true, and each one that fails to match is logged before the
                // next is tried.
                for (Signature signature : info.signatures) {
                    byte[] md5 = computeMd5(signature);
                    if (md5 == null) {
                        Log.e("MiuiAppCertUtil", packageName + " has no MD5 signature");
                    } else {
                        if (matchesMd5(packageName, md5)) {
                            Log.v("MiuiAppCertUtil", "check MD5 pass");
                            return true;
                        }
                        logCertificate(md5);
                    }
                    byte[] sha1 = computeSha1(signature);
                    if (sha1 == null) {
                        Log.e("MiuiAppCertUtil", packageName + " has no SHA1 signature");
                    } else {
                        if (matchesSha1(packageName, sha1)) {
                            Log.v("MiuiAppCertUtil", "check SHA1 pass");
                            return true;
                        }
                        logCertificate(sha1);
                    }
                    byte[] sha256 = computeSha256(signature);
                    if (sha256 == null) {
                        Log.e("MiuiAppCertUtil", packageName + " has no SHA256 signature");
                    } else {
                        if (matchesSha256(packageName, sha256)) {
                            Log.v("MiuiAppCertUtil", "check SHA256 pass");
                            return true;
                        }
                        logCertificate(sha256);
                    }
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                nnfe.printStackTrace();
                Log.e("MiuiAppCertUtil", "get package [" + packageName + "] info fail", nnfe);
            }
        }
        Log.v("MiuiAppCertUtil", "checkPermission failed");
        return false;
    }

    /**
     * Presence of the key is enough here, whatever its CertData holds; the same debug bypass as
     * checkPermission applies.
     */
    protected boolean isWhiteListApp(String name) {
        if (!Build.TAGS.equals("release-keys") && Log.isLoggable("AppPermissionDebug", 2)) {
            return true;
        }
        return whiteListApps.containsKey(name);
    }

    /**
     * Certificate, key and signature bytes start null, and verified starts false, until assigned.
     * The nearby plugin finds it as this class's one inner class and builds it by reflection.
     */
    static class CertData {
       final MiuiAppCertUtil certUtil;
       /**
        * Compared with the SHA1 digest, while keyData is compared with MD5 and sigData with
        * SHA256.
        */
       byte[] certData;
       byte[] keyData;
       byte[] sigData;
       boolean verified;


       CertData(MiuiAppCertUtil util) {
          this.certUtil = util;
       }
    }
}
