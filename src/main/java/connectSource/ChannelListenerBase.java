/*
 * Fetches one stored file into a local file and maps the outcome to a KssAPIResult.
 * createProxyHelper refuses to build a session without a token, and downloadFile later reads that
 * token back to build the serviceToken cookie. downloadFile takes one of two paths. An uncoded
 * file of known size goes to RangeManager, whose end state becomes the result. Any other file is
 * fetched with a single HTTP request, and its body is copied to the output, passing through an RC4
 * decrypting stream when the entry carries a key.
 */
package connectSource;

import android.content.Context;
import android.text.TextUtils;

import app.http.ServerHost;

import cn.sybedor.android.kss.download.RangeManager;
import cn.sybedor.kss.KssDef.KssAPIResult;
import cn.sybedor.kss.KssDownload$DownloadTransControl$EndState;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.CloudCoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.crypto.Cipher;

import kss.download.TransferControl;
import javax.crypto.CipherInputStream;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a file that the cloud keeps in its file storage service: the answer's "kss" object
 * names the file's URL and, when the file is stored coded, its RC4 key ("ckey", hex). A plain file
 * of known size ("size") is fetched in ranges; the control, if any, may stop it between ranges.
 */
public class ChannelListenerBase {
    public static RejectHandler createProxyHelper(Context context, String userId, ExtendedAuthToken token)
            throws CloudServerException {
        // A missing token becomes a 401 server exception before any session is built, so every
        // helper returned here holds a non-null token.
        if (token == null) {
            throw new CloudServerException(401);
        }
        return new RejectHandler(context, userId, token);
    }

    public KssAPIResult downloadFile(Context context, RejectHandler helper, TransferControl control, JSONObject data,
            File output) throws JSONException, IOException, URISyntaxException {
        JSONObject kss = data.getJSONObject("kss");
        String url = kss.getString("url");
        // "ckey" is null when absent, and "size" is 0 when absent.
        String ckey = kss.optString("ckey", null);
        long size = kss.optLong("size", 0);
        // Only a positive size with no key takes the range path. A coded file, or one whose size
        // is 0 or missing, is fetched in a single request instead, and for a coded file the
        // decryption then covers the whole body.
        if (size > 0 && TextUtils.isEmpty(ckey)) {
            // With no helper or no token, the cookie is null and the ranges are requested without
            // one.
            String cookie = helper == null || helper.authToken == null ? null
                    : "serviceToken=" + helper.authToken.authToken;
            KssDownload$DownloadTransControl$EndState end =
                    RangeManager.download(ServerHost.relocate(url), size, output, control, cookie);
            // Any end state other than Finished or Stopped, including null, counts as Error.
            return end == KssDownload$DownloadTransControl$EndState.Finished ? KssAPIResult.OK
                    : end == KssDownload$DownloadTransControl$EndState.Stopped ? KssAPIResult.Cancel : KssAPIResult.Error;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerHost.relocate(url)).openConnection();
        try {
            if (helper != null && helper.authToken != null) {
                // The cookie must be set before getResponseCode, because that call sends the
                // request.
                conn.setRequestProperty("Cookie", "serviceToken=" + helper.authToken.authToken);
            }
            int code = conn.getResponseCode();
            // For a 403 or any other non-200 code, the method returns before the output file is
            // opened, so nothing is written.
            if (code == 403) {
                return KssAPIResult.ServerDenyReadOnly;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return KssAPIResult.Error;
            }
            InputStream in = conn.getInputStream();
            // Hex decoding happens before the output file is opened, so a malformed key throws
            // DecoderException, returns DataCorrupted and leaves the output file untouched.
            if (!TextUtils.isEmpty(ckey)) {
                in = new CipherInputStream(in, CloudCoder.newRC4Cipher(Hex.decodeHex(ckey.toCharArray()),
                        Cipher.DECRYPT_MODE));
            }
            // Both streams are closed even when the copy fails. Failures other than a timeout
            // propagate as IOException, possibly after part of the body was written.
            try (InputStream src = in; OutputStream out = new FileOutputStream(output)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = src.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return KssAPIResult.OK;
        } catch (SocketTimeoutException e) {
            return KssAPIResult.NetTimeout;
        } catch (DecoderException e) {
            return KssAPIResult.DataCorrupted;
        } finally {
            // Runs on every exit, including the early returns for 403 and other codes.
            conn.disconnect();
        }
    }
}
