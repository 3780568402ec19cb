package signing;

import android.content.Context;

import java.math.BigInteger;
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
            module.put("module", vid + "-" + pid);
            module.put("version", version);
            JSONObject body = new JSONObject();
            body.put("product", context.getPackageName());
            body.put("modules", new JSONArray().put(module));
            body.put("identity", new JSONObject().put("sn", shaMac));
            JSONObject header = new JSONObject();
            header.put("appid", APP_ID);
            header.put("sign", md5(APP_ID + body + APP_SECRET));
            header.put("sign_type", "md5");
            return new JSONObject().put("header", header).put("body", body).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
