/*
 * Builds presigned download URLs by HMAC-signing a canonical request string. presignUrl adds the
 * access key id and an Expires value to endpoint plus path. sign then runs computeHmac over
 * buildStringToSign, Base64-encodes the MAC and appends it as the Signature parameter. The string
 * to sign is the method name, content-md5, content type and a time line, each followed by a
 * newline, then the sorted prefixed headers and the canonical resource. Most failures are logged
 * and turned into null, empty strings or an empty MAC rather than thrown.
 */
package com.android.bluetooth.ble.app;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DownloadUrlSigner {
    private static String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private static String secretKey = "YOUR_SECRET_KEY";
    /**
     * Query names that take part in the canonical resource, filled once by the static initializer
     * from every SubResource constant's parameter name.
     */
    private static final Set signedParams = new HashSet();

    /**
     * Returns the path and then, if any query parameter is in signedParams, a '?' and those
     * parameters sorted by name and joined with '&'. Each is written as name=value, or as the bare
     * name when its value is empty. For path /p and query b=5&a&z=1 where only a and b are signed,
     * the result is /p?a&b=5.
     */
    private static String canonicalResource(URI uri) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(uri.getPath());
            // The TreeMap supplies the sorted name order the signature depends on; the parsed map
            // iterates in no defined order.
            TreeMap<String, String> treeMap = new TreeMap<>();
            ConcurrentHashMap<String, String> parseQuery = parseQuery(uri);
            if (parseQuery != null) {
                for (Map.Entry<String, String> entry : parseQuery.entrySet()) {
                    String key = entry.getKey();
                    if (signedParams.contains(key)) {
                        treeMap.put(key, entry.getValue());
                    }
                }
            }
            if (!treeMap.isEmpty()) {
                sb.append("?");
                boolean first = true;
                for (Map.Entry<String, String> entry2 : treeMap.entrySet()) {
                    if (first) {
                        sb.append(entry2.getKey());
                        first = false;
                    } else {
                        sb.append("&");
                        sb.append(entry2.getKey());
                    }
                    if (!entry2.getValue().isEmpty()) {
                        sb.append("=");
                        sb.append(entry2.getValue());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }

    /**
     * Keeps only headers whose lower-cased name has the prefix tested in the loop, sorted by that
     * name and written as name:value plus a newline. A null map or any exception yields an empty
     * string. Names that differ only in case collapse into one entry, keeping whichever value the
     * map yields last.
     */
    private static String canonicalizeXiaomiHeaders(ConcurrentHashMap headers) {
        if (headers == null) {
            return "";
        }
        try {
            TreeMap<String, String> treeMap = new TreeMap<>();
            for (String name : (Set<String>) headers.keySet()) {
                String lowerCase = name.toLowerCase();
                if (!lowerCase.startsWith("x-xiaomi-")) {
                    continue;
                } else {
                    treeMap.put(lowerCase, (String) headers.get(name));
                }
            }
            StringBuilder sb = new StringBuilder();
            if (!treeMap.isEmpty()) {
                for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                    sb.append(entry.getKey());
                    sb.append(":");
                    sb.append(entry.getValue());
                    sb.append("\n");
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
    /**
     * Always returns a one-element list holding the value stored under exactly this name, or an
     * empty string when the map is null or lacks the key, so callers can read get(0) without
     * checks.
     */
    static List getHeaderValues(ConcurrentHashMap headers, String name) {
        LinkedList linkedList = new LinkedList();
        if (headers == null) {
            linkedList.add("");
            return linkedList;
        }
        String value = (String) headers.get(name);
        if (value == null) {
            linkedList.add("");
            return linkedList;
        }
        linkedList.add(value);
        return linkedList;
    }
    /**
     * With a null header map, Expires=1000 and path /p with no signed parameters, the result is
     * the method name followed by \n\n\n1000\n/p. Returns null if any step throws, including a
     * non-numeric Expires.
     */
    static String buildStringToSign(MiuiDownloadSignature$HttpMethod httpMethod, URI uri, ConcurrentHashMap headers) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(httpMethod.name());
            sb.append("\n");
            sb.append((String) getHeaderValues(headers, "content-md5").get(0));
            sb.append("\n");
            sb.append(getContentType(headers));
            sb.append("\n");
            // A positive Expires replaces the date line. Otherwise the line holds the date header
            // only when the prefixed date header is empty or absent, and is empty when that header
            // has a value.
            long expires = getExpires(uri);
            if (expires > 0) {
                sb.append(expires);
                sb.append("\n");
            } else {
                sb.append(nullToEmpty("".equals((String) getHeaderValues(headers, "x-xiaomi-date").get(0)) ? (String) getHeaderValues(headers, "date").get(0) : ""));
                sb.append("\n");
            }
            sb.append(canonicalizeXiaomiHeaders(headers));
            sb.append(canonicalResource(uri));
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * MACs the UTF-8 bytes of the string to sign, keyed with the key's default-charset bytes,
     * using the algorithm constant's name as the JCA algorithm name. A null string to sign or any
     * failure gives an empty array, so sign yields an empty signature instead of throwing.
     */
    private static byte[] computeHmac(MiuiDownloadSignature$HttpMethod httpMethod, URI uri, ConcurrentHashMap headers, String key, MiuiDownloadSignature$SignAlgorithm signAlgorithm) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        try {
            String stringToSign = buildStringToSign(httpMethod, uri, headers);
            if (stringToSign == null) {
                return new byte[0];
            }
            Mac instance = Mac.getInstance(signAlgorithm.name());
            instance.init(new SecretKeySpec(key.getBytes(), signAlgorithm.name()));
            return instance.doFinal(stringToSign.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Expires is date.getTime(), in milliseconds since the epoch, so it is positive for dates
     * after 1970 and becomes the time line of the signed string. No headers are passed, so the
     * content-md5 and content type lines are empty. Returns null on any failure, such as a null
     * date or text that is not a valid URI.
     */
    public static URI presignUrl(String endpoint, String path, Date date, MiuiDownloadSignature$HttpMethod httpMethod) {
        try {
            URI uri = new URI(endpoint + path + "?GalaxyAccessKeyId=" + accessKeyId + "&Expires=" + date.getTime());
            String sign = sign(httpMethod, uri, null, secretKey, MiuiDownloadSignature$SignAlgorithm.HMACSHA1);
            return new URI(uri.toString() + "&Signature=" + sign);
        } catch (Exception e) {
            Log.e("MiuiDownloadSignature", "Invalid URI syntax");
            return null;
        }
    }

    // Splits the query into name/value pairs; a value keeps any further '=' characters.
    private static ConcurrentHashMap parseQuery(URI uri) {
        ConcurrentHashMap params = new ConcurrentHashMap();
        try {
            // Uses the decoded query; an absent query gives an empty map, and null is returned
            // only when parsing throws.
            String query = uri.getQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    // split drops trailing empty strings, so both a and a= yield one part and map
                    // a to an empty value; a later duplicate name overwrites an earlier one.
                    String[] parts = pair.split("=");
                    if (parts.length >= 2) {
                        String name = parts[0];
                        params.put(name, pair.substring(name.length() + 1));
                    } else {
                        params.put(parts[0], "");
                    }
                }
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String sign(MiuiDownloadSignature$HttpMethod httpMethod, URI uri, ConcurrentHashMap headers, String key, MiuiDownloadSignature$SignAlgorithm signAlgorithm) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        // Flag 2 is Base64.NO_WRAP, so the signature has no line breaks.
        return Base64.encodeToString(computeHmac(httpMethod, uri, headers, key, signAlgorithm), 2);
    }
    /**
     * Returns 0 when Expires is absent, which makes buildStringToSign fall back to the date line;
     * a non-numeric value throws NumberFormatException.
     */
    static long getExpires(URI uri) {
        ConcurrentHashMap parseQuery = parseQuery(uri);
        if (parseQuery != null) {
            String expires = (String) parseQuery.get("Expires");
            if (expires != null) {
                return Long.parseLong(expires);
            }
        }
        return 0L;
    }
    /**
     * A multipart/form-data value is cut to the bare type, so its boundary parameters never enter
     * the signature; a missing map or header gives an empty string.
     */
    static String getContentType(ConcurrentHashMap headers) {
        String contentType = "";
        if (headers != null) {
            String value = (String) headers.get("content-type");
            if (value != null) {
                contentType = value;
            }
            if (contentType.startsWith("multipart/form-data")) {
                return "multipart/form-data";
            }
        }
        return contentType;
    }

    static {
        for (MiuiDownloadSignature$SubResource subResource : MiuiDownloadSignature$SubResource.values()) {
            signedParams.add(subResource.getParamName());
        }
    }
}
