/*
 * Holds an access token and a client id, turns them into one comma-joined string and parses that
 * string back, and supplies a request builder that sends both as the clientId and token params.
 * The same builder adds a fixed Origin header, leaves params unchanged when signing, uses a coder
 * that passes data through as-is, and returns no service token. toPlain and parse must agree on
 * order, with the token first and the client id second.
 */
package com.xiaomi.micloudsdk.data;

import android.text.TextUtils;

import com.xiaomi.micloudsdk.exception.CipherException;
import com.xiaomi.micloudsdk.request.utils.HttpUtils.HttpMethod;
import com.xiaomi.micloudsdk.utils.CryptCoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * 访问云服务使用的认证信息
 */
public class AccessToken implements IAuthToken {
    final String accessToken;
    final String clientId;
    private static final String SP = ",";

    private AccessToken(String accessToken, String clientId) {
        this.accessToken = accessToken;
        this.clientId = clientId;
    }

    public static AccessToken build(String accessToken, String clientId) {
        return new AccessToken(accessToken, clientId);
    }

    /**
     * Returns null for empty input or for anything that does not split into exactly two non-empty
     * parts. For example, "abc,42" gives token "abc" and client id "42", while "abc,42,x", ",42"
     * and "abc," all give null, since split drops the trailing empty part of "abc,".
     */
    public static AccessToken parse(String string) {
        if (TextUtils.isEmpty(string)) return null;
        String[] s = string.split(SP);
        if (s.length != 2 || TextUtils.isEmpty(s[0])
                || TextUtils.isEmpty(s[1])) return null;
        return new AccessToken(s[0], s[1]);
    }

    @Override
    public HttpRequestBuilder getBuilderForCloudRequest() {
        return new HttpRequestBuilder() {
            @Override
            public void addAdditionalHeaders(List additionalHeaders) {
                additionalHeaders.add(new BasicHeader("Origin", "www.origin.example"));
            }

            @Override
            public void addParams(ArrayList params) {
                params.add(new BasicNameValuePair("clientId", clientId));
                params.add(new BasicNameValuePair("token", accessToken));
            }

            @Override
            public void signParams(HttpMethod method, String uri,
                                   ArrayList params) {

            }

            @Override
            public CryptCoder getCryptCoder(String cryptPath) {
                // Both directions return their input unchanged, so cryptPath is ignored and no
                // CipherException is thrown.
                return new CryptCoder() {
                    @Override
                    public String decrypt(String encryptedData) throws CipherException {
                        return encryptedData;
                    }

                    @Override
                    public String encrypt(String data) throws CipherException {
                        return data;
                    }

                };
            }

            @Override
            public String getServiceToken() {
                return null;
            }
        };
    }

    /**
     * Inverse of parse, for example token "abc" and client id "42" give "abc,42".
     */
    public String toPlain() {
        return accessToken + SP + clientId;
    }
}
