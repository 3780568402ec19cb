/*
 * Builds the JSON requests sent to the update server and reads its international answer. Both
 * builders assemble a body and sign the body's exact JSON text with md5 over APP_ID, that text and
 * APP_SECRET. They then wrap header and body in one object. The server can only check the sign
 * against the same body text, so the body is never touched after signing. Any JSON error yields an
 * empty string instead of an exception.
 */
package signing;

import android.content.Context;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update server's request: a body naming the device's firmware module (vid-pid), its version
 * and identity (the hashed address), and a header signing the body with MD5(appid + body + secret).
 */
public class RequestSigner {
    static final String APP_ID = "YOUR_APP_ID";
    static final String APP_SECRET = "YOUR_APP_SECRET";

    public static String buildRequestJson(String version, String shaMac, String pid, String vid, Context context) {
        try {
            JSONObject module = new JSONObject();
            // The module id joins the vendor and product ids with a hyphen; for example, vid "34"
            // and pid "20099" give "34-20099".
            module.put("module", vid + "-" + pid);
            module.put("version", version);
            JSONObject body = new JSONObject();
            body.put("product", context.getPackageName());
            body.put("modules", new JSONArray().put(module));
            body.put("identity", new JSONObject().put("sn", shaMac));
            JSONObject header = new JSONObject();
            header.put("appid", APP_ID);
            // This toString and the final toString below come from the same unchanged object, so
            // the signed text is the text that is sent.
            header.put("sign", md5(APP_ID + body + APP_SECRET));
            header.put("sign_type", "md5");
            return new JSONObject().put("header", header).put("body", body).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** The account token as the international query carries it: Base64 of its UTF-8 bytes, "" for none. */
    public static String encodeToken(String token) {
        // For example, "ab" becomes "YWI="; NO_WRAP keeps the result on one line with no trailing
        // newline.
        return token == null ? "" : Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The international firmware query: the module (vid-pid) and the encoded token, signed as buildRequestJson signs. */
    public static String generateFirmwareQueryCommand(String vid, String pid, String encodedToken) {
        try {
            JSONObject body = new JSONObject();
            body.put("module", vid + "-" + pid);
            body.put("token", encodedToken);
            JSONObject header = new JSONObject();
            header.put("appid", APP_ID);
            header.put("sign", md5(APP_ID + body + APP_SECRET));
            header.put("sign_type", "md5");
            return new JSONObject().put("header", header).put("body", body).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** The first firmware entry of an international answer with code 10000, as JSON text; "" otherwise. */
    public static String parseIntlResponse(String response) {
        try {
            JSONObject json = new JSONObject(response.trim());
            // optString also turns a numeric code into text, so both 10000 and "10000" pass.
            if (!"10000".equals(json.optString("code"))) {
                return "";
            }
            // An empty or missing result array throws, as does a null response, and each ends in
            // "".
            return json.getJSONArray("result").getJSONObject(0).toString();
        } catch (JSONException | RuntimeException e) {
            return "";
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            // BigInteger drops leading zero bytes, and the %032X width puts the zeros back; a
            // digest starting with 0x0A therefore still gives 32 upper-case digits, beginning
            // "0A".
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
