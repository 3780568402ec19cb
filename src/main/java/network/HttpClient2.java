/*
 * Sends one JSON POST and reduces the answer to a code plus, on failure, the status and message
 * parsed from the error body. A network failure propagates as IOException, and the connection is
 * released in every case.
 */
package network;

import app.http.ServerHost;

import http.HttpResponse2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Posts JSON with a bearer token; an error answer {"error": {"status", "message"}} is read into the response. */
public class HttpClient2 {
    public static HttpResponse2 post(String url, String json, String token) throws IOException {
        // The URL goes through ServerHost.relocate before it is opened.
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerHost.relocate(url)).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and reading each wait up to 15 seconds before they throw.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", "Bearer " + token);
            // The body is written as UTF-8, and the stream is closed before the response code is
            // asked for.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success; any other code, even another 2xx, takes the error path.
            if (code == HttpURLConnection.HTTP_OK) {
                return new HttpResponse2(code, "OK", null);
            }
            // getErrorStream may be null when the server sent no body.
            InputStream err = conn.getErrorStream();
            String status = null;
            String message = null;
            if (err != null) {
                try {
                    // For example, {"error":{"status":"NOT_FOUND","message":"gone"}} gives status
                    // "NOT_FOUND" and message "gone"; without an "error" object both stay null.
                    JSONObject error = new JSONObject(read(err)).optJSONObject("error");
                    if (error != null) {
                        // With null as the default, a missing field stays null instead of becoming
                        // "".
                        status = error.optString("status", null);
                        message = error.optString("message", null);
                    }
                } catch (org.json.JSONException ignored) {
                    // an error without a JSON body
                }
            }
            return new HttpResponse2(code, status, message);
        } finally {
            // Runs on every path, including after an IOException.
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the error stream after reading.
        try (InputStream src = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = src.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Bytes are gathered in 4096-byte chunks and decoded as UTF-8 once, at the end, so a
            // character split across chunks is not broken.
            return out.toString("UTF-8");
        }
    }
}
