/*
 * Holds package allow-lists per category and a list of MD5 hex digests of app signing
 * certificates, used to decide whether a caller may use a property. Digests can be appended at
 * runtime with addTrustedSignature and are matched by isTrustedSignature.
 */
package unlock;

import android.content.pm.Signature;

import com.android.bluetooth.ble.BleUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SignatureChecker {
    /**
     * Package names accepted for category 4; category 1 uses smartHomePackages.
     */
    private static final String[] alwaysAllowedPackages = {
            "miui.bluetooth.ble.test",
            "com.mipay.wallet",
    };
    private static final String[] smartHomePackages = {
            "miui.bluetooth.ble.test",
            "com.android.settings",
            "com.xiaomi.hm.health",
            "com.xiaomi.smarthome",
    };
    /**
     * Raw List of String hex digests, held statically and grown by addTrustedSignature.
     */
    private static final List trustedSignatureHashes = new ArrayList();

    static {
        trustedSignatureHashes.add("701478a1e3b4b7e3978ea69469410f13");
        trustedSignatureHashes.add("968ff658471c3572edd73abfc158946f");
        trustedSignatureHashes.add("d52e033c39b6f47a0248b2505a2d6a91");
        trustedSignatureHashes.add("34ef92b36ab6feff6e6e9dec480a2b8d");
        trustedSignatureHashes.add("8ddb342f2da5408402d7568af21e29f9");
    }

    public static void addTrustedSignature(Signature signature) {
        try {
            String hex = BleUtils.digestToHex(signature.toByteArray(), "MD5", null);
            boolean added = false;
            // A linear duplicate check so each digest is stored once.
            for (Object trustedSignatureHash : trustedSignatureHashes) {
                if (trustedSignatureHash.equals(hex)) {
                    added = true;
                    break;
                }

            }
            if (!added) {
                trustedSignatureHashes.add(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static boolean isAllowedPackage(int category, String callingPackage) {
        String[] packages = null;
        // Category 1 is checked against smartHomePackages and category 4 against
        // alwaysAllowedPackages; any other category returns true with no package check.
        switch (category) {
            case 1:
                packages = smartHomePackages;
                break;
            case 4:
                packages = alwaysAllowedPackages;
                break;
        }

        if (packages != null) {
            for (String pack : packages) {
                // Exact, case-sensitive match; a null callingPackage never matches.
                if (pack.equals(callingPackage)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    public static boolean isTrustedSignature(int uid, Signature signature) {
        String hex = null;
        try {
            hex = BleUtils.digestToHex(signature.toByteArray(), "MD5", null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The hex digest is compared by string equality with each stored entry.
        for (Object trustedSignatureHash : trustedSignatureHashes) {
            if (trustedSignatureHash.equals(hex)) {
                return true;
            }
        }
        return false;
    }
}
