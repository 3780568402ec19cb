/*
 * Signs download links for the resource storage with the key pair kept in static fields, so one
 * setCredentials call sets the keys for every later link. generatePresignedUri builds the target
 * URI, signs the method, expiry and path, and appends the access key, expiry and signature as the
 * query.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.util.Base64;
import android.util.Log;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Presigned download links for the resource storage: the link names the access key and its expiry
 * and carries an HMAC-SHA1 signature of "METHOD\n\n\nEXPIRES\nPATH" made with the secret key. The
 * key pair is set by setCredentials; without it the link is signed with empty keys, which a
 * storage that checks signatures refuses.
 */
public class MiuiDownloadSignature {
    private static final String TAG = "MiuiDownloadSignature";
    private static final String SIGN_ALGORITHM = "HmacSHA1";

    public enum HttpMethod {
        GET, PUT, POST, DELETE, HEAD
    }

    private static String sAccessKeyId = "";
    private static String sSecretKey = "";

    /**
     * Null becomes "", so generatePresignedUri never dereferences a null key.
     */
    static void setCredentials(String accessKeyId, String secretKey) {
        sAccessKeyId = accessKeyId == null ? "" : accessKeyId;
        sSecretKey = secretKey == null ? "" : secretKey;
    }

    /** The signed link to base + fileName, valid until expires; null when the link cannot be built. */
    public static URI generatePresignedUri(String base, String fileName, Date expires, HttpMethod method) {
        try {
            // A base or file name that does not form a valid URI throws here, and the catch below
            // turns that into null.
            URI uri = new URI(base + fileName);
            // Expiry is in milliseconds since the epoch from Date.getTime, and the same number
            // goes into both the signed string and the Expires parameter.
            long expiry = expires.getTime();
            String stringToSign = method.name() + "\n\n\n" + expiry + "\n" + uri.getPath();
            Mac mac = Mac.getInstance(SIGN_ALGORITHM);
            // SecretKeySpec rejects an empty key array, so an empty secret is swapped for a
            // one-byte array to let init succeed.
            mac.init(new SecretKeySpec(sSecretKey.isEmpty() ? new byte[1] : sSecretKey.getBytes(StandardCharsets.UTF_8),
                    SIGN_ALGORITHM));
            // URL_SAFE writes '-' and '_' in place of '+' and '/', and NO_WRAP adds no line
            // breaks, so the signature can sit in the query unescaped.
            String signature = Base64.encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)),
                    Base64.NO_WRAP | Base64.URL_SAFE);
            return new URI(uri + "?GalaxyAccessKeyId=" + sAccessKeyId + "&Expires=" + expiry + "&Signature=" + signature);
        } catch (Exception e) {
            Log.e(TAG, "generatePresignedUri: " + e);
            return null;
        }
    }
}
