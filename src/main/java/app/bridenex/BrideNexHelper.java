/*
 * Admits callers by package name and by hex digests of their signing certificates, keeps one RSA
 * key pair and a random session id in the offline_find preferences, and turns RSA-encrypted JSON
 * payloads into stored settings and an eid list. getOrCreateSession hands out the Base64 public
 * key, and saveEids later decrypts with the matching private key from the same preferences, so a
 * payload is only readable if it was encrypted with that public key. isAppAllowed combines the
 * package and signature checks into one decision.
 */
package app.bridenex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.bluetooth.ble.app.MiuiNearbyServiceV2;
import com.android.bluetooth.ble.BleUtils;

import rsa.RsaKeyHelper;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrideNexHelper {
    /**
     * Hex digests accepted by checkSignature; a signature passes if its digest equals any entry
     * here.
     */
    private static final List<String> trustedSignatures;

    static {
        List<String> list = new ArrayList<>();
        trustedSignatures = list;
        list.add("");
        list.add("");
        list.add("");
    }

    /**
     * Package-name half of isAppAllowed: compares, ignoring case, with one fixed constant.
     */
    public static boolean isTrustedPackage(String str) {
        return "".equalsIgnoreCase(str);
    }

    /**
     * Returns true at the first signing certificate whose digest is trusted; each non-matching
     * digest is logged, and a lookup failure such as an unknown package is caught and gives false.
     */
    public static boolean checkSignature(String packageName, Context context) {
        try {
            for (Signature signature : context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures) {
                String sig = BleUtils.digestToHex(signature.toByteArray(), "", null);
                for (String trustedSig : trustedSignatures) {
                    if (trustedSig.equals(sig)) {
                        return true;
                    }
                }
                Log.d("BrideNexProvider", "checkSignature fail , sig: " + sig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decrypts Base64 RSA ciphertext with the private key text from preferences, returning null on
     * any failure; the plaintext is decoded with the platform default charset.
     */
    public static String rsaDecrypt(String strData, String pri) {
        try {
            PrivateKey privateKey = RsaKeyHelper.getPrivateKey(pri);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decodeStr2Bytes = Base64.decode(strData, Base64.NO_WRAP);
            int v = decodeStr2Bytes.length;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Ciphertext is cut into 128-byte blocks, each decrypted by its own doFinal call and
            // appended; 300 bytes would give blocks at offsets 0, 128 and 256, the last 44 bytes
            // long.
            int maxLength = 128;
            int offset = 0;
            int i = 0;
            // decrypt the data block by block
            while (v - offset > 0) {
                byte[] data;
                if (v - offset > maxLength) {
                    data = cipher.doFinal(decodeStr2Bytes, offset, maxLength);
                } else {
                    data = cipher.doFinal(decodeStr2Bytes, offset, v - offset);
                }
                b.write(data, 0, data.length);
                i++;
                offset = i * maxLength;
            }
            byte[] decode = b.toByteArray();
            b.close();
            return new String(decode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the stored private key, or an empty string when getOrCreateSession has not stored one.
     */
    private static String getPrivateKey(Context context) {
        return context.getSharedPreferences("offline_find", 0).getString("bt_private_key", "");
    }

    /**
     * Returns {Long session id, String Base64 public key}, creating and saving a new key pair and
     * session id when either stored value is missing.
     */
    public static Object[] getOrCreateSession(Context context) {
        SharedPreferences sp = context.getSharedPreferences("offline_find", 0);
        String pubKey = sp.getString("bt_public_key", "");
        long session = sp.getLong("bt_session_id", -1);
        // -1 marks an absent session, so a random session that happens to equal -1 leads to
        // regeneration on the next call.
        if (TextUtils.isEmpty(pubKey) || session == -1) {
            KeyPair keyPair = RsaKeyHelper.generateKeyPair();
            RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
            String privateKeyStr = Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP);
            RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
            pubKey = Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
            session = new SecureRandom().nextLong();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("bt_private_key", privateKeyStr);
            editor.putString("bt_public_key", pubKey);
            editor.putLong("bt_session_id", session);
            editor.apply();
        }
        return new Object[]{session, pubKey};
    }

    public static boolean isAppAllowed(String packageName, Context context) {
        // Setting this tag loggable at VERBOSE lets every package through without the name and
        // signature checks.
        if (Log.isLoggable("BrideNexWhiteListAppTest", Log.VERBOSE)) {
            return true;
        }
        // package and signature check
        return isTrustedPackage(packageName) && checkSignature(packageName, context);
    }

    /**
     * Decrypts the bundle's payload, checks it, and stores its settings and eids; the editor opens
     * only after parsing, and any exception before apply leaves the stored preferences unchanged
     * because staged edits are never written.
     */
    public static void saveEids(Context context, String packageName, Bundle bundle) {
        try {
            Log.d("BrideNexProvider", "save Eids to offline find sp.");
            long sessionId = bundle.getLong("sessionId", -1L);
            String pri = getPrivateKey(context);
            String encryptedData = bundle.getString("encryptedData");
            // A bundle without sessionId reads as -1 and stops here, before any decryption.
            if (sessionId == -1) {
                return;
            }
            String decodeData = rsaDecrypt(encryptedData, pri);
            Log.d("BrideNexProvider", "decodeData received: " + (decodeData != null));
            JSONObject jsonObject = new JSONObject(decodeData);
            int btGPSLocateInterval = jsonObject.getInt("btGPSLocateInterval");
            int btNetworkLocateInterval = jsonObject.getInt("btNetworkLocateInterval");
            int offFrequency = jsonObject.getInt("offFrequency");
            int pullFrequency = jsonObject.getInt("pullFrequency");
            JSONArray eidListJsonArray = jsonObject.getJSONArray("");
            if (eidListJsonArray == null) {
                Log.d("BrideNexProvider", "fail: eidListJsonArray is null");
                return;
            }
            Log.d("BrideNexProvider", "offFrequency: " + offFrequency + "  pullFrequency: "
                        + pullFrequency + "  btGPSLocateInterval: "
                        + btGPSLocateInterval + "  btNetworkLocateInterval: "
                        + btNetworkLocateInterval + " eidList length: " + eidListJsonArray.length());

            SharedPreferences.Editor editor = context.getSharedPreferences(
                    "offline_find", 0).edit();
            long saveEidsTime = System.currentTimeMillis();
            editor.putLong("save_eids_time", saveEidsTime);
            editor.putLong("off_frequency", offFrequency);
            editor.putLong("pull_frequency", pullFrequency);
            editor.putLong("gps_locate_interval", btGPSLocateInterval);
            editor.putLong("network_locate_interval", btNetworkLocateInterval);
            // Eids go under keys "eids 0", "eids 1" and so on, with eids_size telling readers how
            // many to look up; three eids give keys up to "eids 2".
            editor.putInt("eids_size", eidListJsonArray.length());
            for (int i = 0; i < eidListJsonArray.length(); i++) {
                // Each eid must be exactly 40 characters; one bad entry clears the staged edits
                // and returns without apply, so none of this payload is saved.
                if (eidListJsonArray.getString(i).length() == 40) {
                    editor.putString("eids " + i, eidListJsonArray.getString(i));
                } else {
                    Log.e("BrideNexProvider", "faile: eid illegal, eid length: "
                                        + eidListJsonArray.getString(i).length());
                    editor.clear();
                    return;
                }
            }
            editor.apply();
            // Listeners are told only after apply, so they read the new values.
            MiuiNearbyServiceV2.getNearbyService().mBrideNexBroadcastManager.onEidsUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
