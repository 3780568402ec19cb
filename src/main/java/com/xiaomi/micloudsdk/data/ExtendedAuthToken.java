/*
 * Holds a service token and its security string, converts them to and from one comma-joined
 * string, and builds the HttpRequestBuilder for cloud requests. That builder signs the sorted
 * parameters with the security value and encrypts and decrypts payloads with it through
 * CloudCoder. It also supplies the service token, and adds no parameters or headers of its own.
 */
package com.xiaomi.micloudsdk.data;

import android.text.TextUtils;

import com.xiaomi.micloudsdk.exception.CipherException;
import com.xiaomi.micloudsdk.request.utils.HttpUtils.HttpMethod;
import com.xiaomi.micloudsdk.utils.CloudCoder;
import com.xiaomi.micloudsdk.utils.CryptCoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** A service token with its session security key, kept as "authToken,security". */
public class ExtendedAuthToken implements IAuthToken {
    /**
     * The separator for toPlain and parse. Neither part may contain a comma, or the joined text no
     * longer parses back.
     */
    private static final String SP = ",";
    public final String authToken;
    public final String security;

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    public static ExtendedAuthToken build(String authToken, String security) {
        return new ExtendedAuthToken(authToken, security);
    }

    /**
     * Returns null for empty input, for anything other than two parts, and for an empty part.
     * "tok,sec" gives tok and sec. "tok," splits to one part, ",sec" has an empty first part, and
     * "a,b,c" has three parts, so all three give null.
     */
    public static ExtendedAuthToken parse(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return null;
        }
        String[] s = plain.split(SP);
        if (s.length != 2 || TextUtils.isEmpty(s[0]) || TextUtils.isEmpty(s[1])) {
            return null;
        }
        return new ExtendedAuthToken(s[0], s[1]);
    }

    /**
     * This is the inverse of parse only when both parts are non-empty and comma-free; a null field
     * becomes the text null.
     */
    public String toPlain() {
        return authToken + SP + security;
    }

    @Override
    public HttpRequestBuilder getBuilderForCloudRequest() {
        return new HttpRequestBuilder() {
            @Override
            public void addParams(ArrayList params) {
            }

            @Override
            public void signParams(HttpMethod method, String uri, ArrayList params) throws UnsupportedEncodingException {
                // The TreeMap orders the parameters by name, so the signature does not depend on
                // list order. A repeated name keeps only its last value.
                TreeMap<String, String> sorted = new TreeMap<>();
                for (Object p : params) {
                    sorted.put(((NameValuePair) p).getName(), ((NameValuePair) p).getValue());
                }
                // The signature covers the method name, uri and sorted parameters, keyed with the
                // security value. It is appended to the caller's own list after sorting, so it is
                // not part of what it signs.
                params.add(new BasicNameValuePair("signature",
                        CloudCoder.generateSignature(method.name(), uri, sorted, security)));
            }

            @Override
            public void addAdditionalHeaders(List additionalHeaders) {
            }

            @Override
            public CryptCoder getCryptCoder(String cryptPath) {
                return new CryptCoder() {
                    @Override
                    public String encrypt(String data) throws CipherException {
                        try {
                            // Any failure, checked or not, is wrapped in CipherException, so
                            // callers handle a single type.
                            return CloudCoder.encodeString(security, data, "UTF-8");
                        } catch (Exception e) {
                            throw new CipherException("encrypt failed", e);
                        }
                    }

                    @Override
                    public String decrypt(String encryptedData) throws CipherException {
                        try {
                            return CloudCoder.decodeString(security, encryptedData, "UTF-8");
                        } catch (Exception e) {
                            throw new CipherException("decrypt failed", e);
                        }
                    }
                };
            }

            @Override
            public String getServiceToken() {
                return authToken;
            }
        };
    }
}
