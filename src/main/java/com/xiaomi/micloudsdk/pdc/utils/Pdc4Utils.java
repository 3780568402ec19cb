/*
 * Sends one request to the pdc record server and maps the answer onto sync response objects.
 * requestServer relocates the URL, builds the form with encode and adds the account's service
 * token as a cookie. It then reads the JSON frame into a SyncOperationResult, turning any
 * transport or parse failure into SyncException. The parse methods read only that holder, each
 * taking its own part of data. Each fills the error code with 0 on success and builds records
 * through parseRecord.
 */
package com.xiaomi.micloudsdk.pdc.utils;

import android.text.TextUtils;

import app.http.ServerHost;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.data.IAuthToken;
import com.xiaomi.micloudsdk.request.utils.Request;
import com.xiaomi.opensdk.pdc.ConflictResponse;
import com.xiaomi.opensdk.pdc.Constants;
import com.xiaomi.opensdk.pdc.DownloadResponse;
import com.xiaomi.opensdk.pdc.RecordResponse;
import com.xiaomi.opensdk.pdc.SyncException;
import com.xiaomi.opensdk.pdc.SyncListResult;
import com.xiaomi.opensdk.pdc.SyncRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import micloud.compat.independent.request.QueryAuthTokenException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the pdc record server. Parameters go as a query (GET) or a form (POST); the answer is
 * {"code": 0 | error code, "description": "...", "data": {...}}, code 50010 being a conflict with
 * the server's record in data.record. HTTP 401 is an auth error; no answer at all is a SyncException.
 */
public class Pdc4Utils {
    public static final int CODE_OK = 0;
    public static final int CODE_CONFLICT = 50010;

    /**
     * A mutable holder that requestServer fills field by field. After a non-200 status or a failed
     * token query, result and data stay null and isSuccess stays false, so every reader must allow
     * null data.
     */
    public static class SyncOperationResult {
        public boolean isSuccess;
        public String description;
        public Constants.ErrorType errorType;
        public int code;
        public long retryTime;
        public JSONObject result;
        public JSONObject data;
    }

    public static SyncOperationResult requestServer(boolean isGet, String url, Map<String, String> params)
            throws SyncException {
        // Encoding runs first, so a failing encoding throws SyncException before any connection
        // object exists.
        String form = encode(params);
        HttpURLConnection conn = null;
        try {
            String target = ServerHost.relocate(url);
            // GET puts the form in the query. A relocated URL that already has ?x=1 gets &a=1
            // appended, and one with no query gets ?a=1. An empty form adds nothing.
            if (isGet && !form.isEmpty()) {
                target = target + (target.contains("?") ? "&" : "?") + form;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            // Connect and read each give up after 30 seconds with an IOException, which reaches
            // the caller as SyncException.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(isGet ? "GET" : "POST");
            conn.setRequestProperty("User-Agent", Request.getUserAgent());
            String serviceToken;
            try {
                serviceToken = serviceToken();
            } catch (QueryAuthTokenException e) {
                // No account signed in: the same auth error as the server's 401, and nothing goes out.
                SyncOperationResult r = new SyncOperationResult();
                r.code = 401;
                r.errorType = Constants.ErrorType.AUTH;
                r.description = "queryAuthToken failed: " + e.getMessage();
                return r;
            }
            // A null token still sends the request, only without the cookie. The token is null
            // when no request environment is set or the token is not an ExtendedAuthToken.
            if (serviceToken != null) {
                conn.setRequestProperty("Cookie", "serviceToken=" + serviceToken);
            }
            if (!isGet) {
                // Output must be enabled before getOutputStream. The body is written and its
                // stream closed before getResponseCode reads the answer.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            SyncOperationResult r = new SyncOperationResult();
            int http = conn.getResponseCode();
            String retryAfter = conn.getHeaderField("Retry-After");
            // Retry-After is read before the status check, so a 503 with Retry-After 120 keeps
            // retryTime 120. A value that is not a plain number throws NumberFormatException, and
            // the whole call ends in SyncException.
            r.retryTime = retryAfter == null ? 0 : Long.parseLong(retryAfter.trim());
            // Any status but 200 skips the body. code takes the HTTP status, 401 maps to AUTH, and
            // every other status maps to SERVER.
            if (http != HttpURLConnection.HTTP_OK) {
                r.code = http;
                r.errorType = http == 401 ? Constants.ErrorType.AUTH : Constants.ErrorType.SERVER;
                r.description = conn.getResponseMessage();
                return r;
            }
            r.result = new JSONObject(read(conn.getInputStream()));
            // A body without code gets -1, which counts as a SERVER error. A body that is not a
            // JSON object throws JSONException, reported as SyncException.
            r.code = r.result.optInt("code", -1);
            r.description = r.result.optString("description", null);
            r.data = r.result.optJSONObject("data");
            r.isSuccess = r.code == CODE_OK;
            // Code 0 gives OK, 50010 gives CONFLICT, and any other value gives SERVER.
            r.errorType = r.isSuccess ? Constants.ErrorType.OK
                    : r.code == CODE_CONFLICT ? Constants.ErrorType.CONFLICT : Constants.ErrorType.SERVER;
            return r;
        } catch (IOException | JSONException | NumberFormatException e) {
            // IOException, JSONException and the Retry-After NumberFormatException all become one
            // SyncException with the original kept as its cause.
            SyncException se = new SyncException("requestServer failed: " + e);
            se.initCause(e);
            throw se;
        } finally {
            // Runs on every exit, including the early auth return, so each call releases its
            // connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns null when no environment is registered or the token is another kind of IAuthToken.
     * Only a failing queryAuthToken throws.
     */
    private static String serviceToken() throws QueryAuthTokenException {
        Request.RequestEnv env = Request.getRequestEnv();
        if (env == null) {
            return null;
        }
        IAuthToken token = env.queryAuthToken();
        return token instanceof ExtendedAuthToken ? ((ExtendedAuthToken) token).authToken : null;
    }

    /**
     * Builds the form in the map's iteration order and skips null values, so {a="x y", b=null}
     * gives a=x+y. A map with no non-null values gives an empty form.
     */
    private static String encode(Map<String, String> params) throws SyncException {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this catch only satisfies the checked
            // UnsupportedEncodingException.
            throw new SyncException("encode failed");
        }
        return sb.toString();
    }

    /**
     * Reads the whole answer into memory in 4 KB steps, decodes it as UTF-8, and closes the stream
     * even when reading fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Missing string fields become null and a missing eTag becomes -1. A null object gives null,
     * and parseRecords puts that null into its list for any array element that is not an object.
     */
    static SyncRecord parseRecord(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new SyncRecord(json.optLong("eTag", -1), json.optString("id", null),
                json.optString("uniqueKey", null), json.optString("parentId", null), json.optString("type", null),
                json.optJSONObject("contentJson"), null, Constants.RecordStatus.parse(json.optString("status")));
    }

    private static ArrayList<SyncRecord> parseRecords(JSONObject data) {
        ArrayList<SyncRecord> records = new ArrayList<>();
        // With no data or no records array, the list is empty, never null.
        JSONArray array = data == null ? null : data.optJSONArray("records");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                records.add(parseRecord(array.optJSONObject(i)));
            }
        }
        return records;
    }

    /**
     * The server's record is read from data.record, and its id becomes the response id. The
     * conflict type follows errorType, so only code 50010 yields CONFLICT.
     */
    public static ConflictResponse parseUploadResult(SyncOperationResult r) {
        long now = System.currentTimeMillis();
        SyncRecord server = parseRecord(r.data == null ? null : r.data.optJSONObject("record"));
        String id = server == null ? null : server.id;
        Constants.ConflictType conflict = r.errorType == Constants.ErrorType.CONFLICT
                ? Constants.ConflictType.CONFLICT : Constants.ConflictType.NONE;
        return new ConflictResponse(r.isSuccess, r.description, r.errorType, r.isSuccess ? 0 : r.code, now, id,
                conflict, null, server);
    }

    public static DownloadResponse parseDownloadResult(SyncOperationResult r) {
        JSONObject data = r.data;
        // syncToken fills both the cursor and the following argument, which gets null when the
        // token is empty or missing. Missing data gives hasMore false, version 0 and no records.
        String cursor = data == null ? null : data.optString("syncToken", null);
        boolean hasMore = data != null && data.optBoolean("hasMore");
        long version = data == null ? 0 : data.optLong("version");
        return new DownloadResponse(r.isSuccess, r.description, r.errorType, r.isSuccess ? 0 : r.code,
                System.currentTimeMillis(), cursor, version, TextUtils.isEmpty(cursor) ? null : cursor, hasMore,
                parseRecords(data));
    }

    public static SyncListResult parseBatchUploadResult(SyncOperationResult r) {
        // Records come from data.records as in a download, and the id argument is always null.
        return new SyncListResult(r.isSuccess, r.description, r.errorType, r.isSuccess ? 0 : r.code,
                System.currentTimeMillis(), null, parseRecords(r.data));
    }

    public static RecordResponse parseFetchRecordResult(SyncOperationResult r) {
        // data.record supplies both the record and its id. Without it, both are null.
        SyncRecord record = parseRecord(r.data == null ? null : r.data.optJSONObject("record"));
        return new RecordResponse(r.isSuccess, r.description, r.errorType, r.isSuccess ? 0 : r.code,
                System.currentTimeMillis(), record == null ? null : record.id, record);
    }
}
