/*
 * Holds the package names and signature digests used for permission checks. The static block seeds
 * the digest list with four entries. addSignatureHash adds a signature's MD5 hex digest unless it
 * is already listed.
 */
package com.android.bluetooth.ble.app;

import android.content.pm.Signature;

import com.android.bluetooth.ble.BleUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionWhitelist {
    public static final String[] APP_PACKAGES = {"com.xiaomi.hm.health", "com.xiaomi.smarthome", "com.xiaomi.wearable", "com.mi.health"};
    /**
     * Raw list of digest strings; it is seeded at class load and grown only by addSignatureHash.
     */
    private static final List SIGNATURE_HASHES = new ArrayList();

    static {
        SIGNATURE_HASHES.add("701478a1e3b4b7e3978ea69469410f13");
        SIGNATURE_HASHES.add("968ff658471c3572edd73abfc158946f");
        SIGNATURE_HASHES.add("34ef92b36ab6feff6e6e9dec480a2b8d");
        SIGNATURE_HASHES.add("d52e033c39b6f47a0248b2505a2d6a91");
    }

    static void addSignatureHash(Signature sg) {
        try {
            // Digest of the signature bytes, hex-encoded by BleUtils.digestToHex with MD5.
            String hex = BleUtils.digestToHex(sg.toByteArray(), "MD5", null);
            for (String str : (List<String>) SIGNATURE_HASHES) {
                // A digest that is already present returns early, so the list never holds
                // duplicates.
                if (str.equals(hex)) {
                    return;
                }
            }
            SIGNATURE_HASHES.add(hex);
        } catch (Exception e) {
            // A digest failure is printed and nothing is added.
            e.printStackTrace();
        }
    }
}
