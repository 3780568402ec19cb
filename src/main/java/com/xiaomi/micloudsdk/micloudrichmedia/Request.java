/*
 * Sends signed, encrypted requests to the rich-media cloud service and decodes the replies, with
 * helpers that keep partly downloaded bytes in the app cache directory. Subclasses supply the HTTP
 * method, their own parameters and an optional body hook for redirected connections. request
 * drives one call: getParamsWithSignature merges subclass and extra parameters and appends a
 * signature, getConn opens a configured connection, and connect reads and decodes the body. When
 * the decoded text names a relocation, connect recurses on a new connection with a higher redirect
 * count.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.CloudRelocationUtils;
import com.xiaomi.micloudsdk.utils.CloudCoder;
import com.xiaomi.micloudsdk.utils.MiCloudConstants$URL;
import com.xiaomi.micloudsdk.utils.MiCloudLog;
import com.xiaomi.micloudsdk.utils.RegexUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

abstract class Request {
    /**
     * Chunk sizes in bytes: 51200 is 50 × 1024 and 102400 is 100 × 1024.
     */
    public static final int CHUNK_SIZE_MOBILE = 51200;
    public static final int CHUNK_SIZE_WIFI = 102400;
    public static final int HTTP_REQUEST_DELAY_MS = 5000;
    /**
     * Applied in getConn as both the connect timeout and the read timeout of every connection.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 30000;
    private static final String TAG = "MiCloudSDKRequest";
    /**
     * Default endpoint when mUrl is empty; getParamsWithSignature also passes the base URL to
     * String.format with the method name, which fills a format specifier if the URL holds one and
     * is ignored otherwise.
     */
    protected static final String USER_FULL_URL = (MiCloudConstants$URL.URL_RICH_MEDIA_BASE + "/mic/file/v2/user/full");
    /**
     * Extra parameters from addParam are stored in plain form and encoded with the token's
     * security key only when the list is signed; putting the same key twice keeps the last value.
     */
    private final Map<String, String> mExtParams = new HashMap<>();
    protected String mUrl = null;

    protected abstract String getHttpMethod();

    protected abstract List getParams(String security) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException;

    /**
     * Returns this so calls can be chained before request.
     */
    public Request addParam(String key, String value) {
        this.mExtParams.put(key, value);
        return this;
    }

    /**
     * For redirectCount 0 the caller has already connected and checked for 200, so only the body
     * is read; for a redirected connection this method connects, lets the subclass send its body
     * and checks the status itself. A MiCloud server status throws CloudServerException, other
     * non-200 statuses give null.
     */
    protected String connect(HttpURLConnection conn, ExtendedAuthToken authToken, String user, int redirectCount) throws IOException, IllegalBlockSizeException, BadPaddingException, CloudServerException {
        if (redirectCount > 0) {
            conn.connect();
            sendDataInRedirect(conn);
            int code = conn.getResponseCode();
            if (code != 200) {
                if (CloudServerException.isMiCloudServerException(code)) {
                    throw new CloudServerException(code, conn);
                }
                MiCloudRichMediaManager2.log(String.format("The responsed message is %s, code is %d", new Object[]{conn.getResponseMessage(), Integer.valueOf(code)}));
                return null;
            }
        }
        // Lines are appended without separators, so any newlines in the encoded body are dropped
        // before decoding.
        BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder total = new StringBuilder();
        while (true) {
            String line = r.readLine();
            if (line == null) {
                break;
            }
            total.append(line);
        }
        String response = total.toString();
        // An empty body counts as a failure, which request turns into a null result.
        if (TextUtils.isEmpty(response)) {
            throw new IOException("empty response is invalid.");
        }
        String responseText;
        try {
            // A body that cannot be decoded raises IllegalArgumentException; it is logged with the
            // raw response and URL and rethrown to the caller.
            responseText = CloudCoder.decodeString(authToken.security, response, "UTF-8");
        } catch (IllegalArgumentException e) {
            Log.d("Request", "IllegalArgumentException Response:" + response + " url:" + conn.getURL());
            throw e;
        }
        if (!TextUtils.isEmpty(responseText)) {
            // The server may answer with a relocation; follow it with an increased redirect count
            String url = CloudRelocationUtils.checkRedirect(responseText, redirectCount);
            if (!TextUtils.isEmpty(url)) {
                // For example, a first relocation calls getConn with count 1, so the new
                // connection carries the redirect-count header with value 1.
                return connect(getConn(url, user, redirectCount + 1), authToken, user, redirectCount + 1);
            }
        }
        return responseText;
    }

    protected String getBaseUrl() {
        // An empty or null mUrl falls back to USER_FULL_URL.
        return TextUtils.isEmpty(this.mUrl) ? USER_FULL_URL : this.mUrl;
    }

    protected String getTargetUrl(String baseUrl, String queryString) {
        return !TextUtils.isEmpty(queryString) ? String.format("%s?%s", new Object[]{baseUrl, queryString}) : baseUrl;
    }

    /**
     * Returns null for an empty URL, and may also return null if opening fails; errors while
     * setting properties are only logged, so the connection can come back partly configured.
     */
    protected HttpURLConnection getConn(String fullUrl, String user, int redirectCount) throws CloudServerException {
        if (TextUtils.isEmpty(fullUrl)) {
            return null;
        }
        if (CloudRelocationUtils.shouldUpdateHost()) {
            // The host may be swapped for a relocated one before the connection is opened.
            fullUrl = CloudRelocationUtils.updateRequestHost(fullUrl, false);
        }
        MiCloudRichMediaManager2.log("The connection url is:" + fullUrl);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            try {
                conn.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS);
                conn.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS);
                conn.setRequestMethod(getHttpMethod());
                if (!TextUtils.isEmpty(user)) {
                    // The user string is sent as the Cookie header value when present.
                    conn.setRequestProperty("Cookie", user);
                }
                conn.setRequestProperty("User-Agent", com.xiaomi.micloudsdk.request.utils.Request.getUserAgent());
                if (redirectCount > 0) {
                    // The count header is sent only on follow-up attempts, while the support
                    // header below is sent on every connection.
                    conn.setRequestProperty("X-XIAOMI-REDIRECT-COUNT", "" + redirectCount);
                }
                conn.setRequestProperty("X-XIAOMI-SUPPORT-REDIRECT", "true");
            } catch (IOException e) {
                MiCloudLog.w(TAG, RegexUtils.hideIP(e.toString()));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            MiCloudLog.w(TAG, RegexUtils.hideIP(e.toString()));
        }
        return conn;
    }

    /**
     * The signature is computed over the parameters sorted by name through a TreeMap, using the
     * HTTP method and the formatted base URL; it is appended last, so it is not part of the signed
     * set. When names repeat, the signed map keeps the later value while the list keeps both.
     */
    public List getParamsWithSignature(String security, String method) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        List<NameValuePair> paramList = getParams(security);
        if (paramList == null) {
            // A subclass may return null, which is treated as having no parameters of its own.
            paramList = new ArrayList();
        }
        if (!this.mExtParams.isEmpty()) {
            for (Map.Entry<String, String> entry : this.mExtParams.entrySet()) {
                paramList.add(new BasicNameValuePair(entry.getKey(), CloudCoder.encodeString(security, entry.getValue(), "UTF-8")));
            }
        }
        TreeMap<String, String> signParams = new TreeMap();
        for (NameValuePair pair : paramList) {
            signParams.put(pair.getName(), pair.getValue());
        }
        paramList.add(new BasicNameValuePair("signature", CloudCoder.generateSignature(getHttpMethod(), String.format(getBaseUrl(), new Object[]{method}), signParams, security)));
        return paramList;
    }

    /**
     * Returns the decoded reply as JSON, or null on non-server error statuses, I/O, JSON or cipher
     * failures. A MiCloud server status throws CloudServerException, and a decoding error is
     * logged with the base URL and rethrown.
     */
    public JSONObject request(String method, ExtendedAuthToken authToken, String userId) throws CloudServerException {
        String response = "";
        HttpURLConnection conn = null;
        try {
            List<NameValuePair> paramList = getParamsWithSignature(authToken.security, method);
            // Every parameter, the signature included, goes into the query string, and the first
            // attempt uses redirect count 0.
            conn = getConn(getTargetUrl(getBaseUrl(), URLEncodedUtils.format(paramList, "UTF-8")), userId, 0);
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {
                response = connect(conn, authToken, userId, 0);
                return response == null ? null : new JSONObject(response);
            }
            if (CloudServerException.isMiCloudServerException(code)) {
                throw new CloudServerException(code, conn);
            }
            MiCloudRichMediaManager2.log(String.format("The responsed message is %s, code is %d", new Object[]{conn.getResponseMessage(), Integer.valueOf(code)}));
            return null;
        } catch (IOException e) {
            MiCloudLog.w(TAG, "failed to request http for " + RegexUtils.hideIP(e.toString()));
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            Log.d("Request", "Bad base 64 exception: " + getBaseUrl() + " response:" + response);
            throw e;
        } finally {
            if (conn != null) {
                // Only the first connection is closed here; connections opened for relocations are
                // created inside connect.
                conn.disconnect();
            }
        }
    }

    /**
     * Does nothing by default; subclasses that send a body override it so the body is written
     * again on a redirected connection.
     */
    protected void sendDataInRedirect(HttpURLConnection conn) throws IOException, IllegalBlockSizeException, BadPaddingException {
    }

    /**
     * Reads the whole cache file into memory in 1024-byte steps and then deletes it, so the saved
     * data can be taken only once. Gives null when no file exists; after a read error it can give
     * the bytes read so far.
     */
    protected ByteArrayOutputStream getTemporaryDownloadData(Context context, String shortFileName) {
        ByteArrayOutputStream totalBAOS = null;
        File file = new File(context.getCacheDir() + File.separator + shortFileName);
        if (file.exists()) {
            MiCloudRichMediaManager2.log(String.format("getTemporaryDownloadData:The temporary downloaded file %s exist", new Object[]{file.getName()}));
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(file);
                totalBAOS = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                while (true) {
                    int len = inStream.read(buff);
                    if (len == -1) {
                        break;
                    }
                    totalBAOS.write(buff, 0, len);
                }
                totalBAOS.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                file.delete();
            }
        }
        return totalBAOS;
    }

    protected void saveTemporaryDownloadedData(Context context, ByteArrayOutputStream ous, String shortFileName) {
        FileOutputStream fs = null;
        try {
            MiCloudRichMediaManager2.log(String.format("Save temporary downloaded data to file %s", new Object[]{shortFileName}));
            // Writes the whole buffer to the named file in the cache directory, replacing any
            // earlier file of that name.
            fs = new FileOutputStream(context.getCacheDir() + File.separator + shortFileName);
            fs.write(ous.toByteArray());
            fs.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
