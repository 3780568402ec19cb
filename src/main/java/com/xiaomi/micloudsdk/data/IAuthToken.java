/*
 * Defines how an auth token shapes a cloud request: the token hands out a builder that adds
 * params, signs them, adds headers, and supplies a crypt coder and a service token.
 */
package com.xiaomi.micloudsdk.data;

import com.xiaomi.micloudsdk.request.utils.HttpUtils.HttpMethod;
import com.xiaomi.micloudsdk.utils.CryptCoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于校验请求合法性的认证字段
 */
public interface IAuthToken {

    HttpRequestBuilder getBuilderForCloudRequest();

    interface HttpRequestBuilder {
        void addParams(ArrayList params);

        /**
         * Callers must handle UnsupportedEncodingException from signing.
         */
        void signParams(HttpMethod method, String uri, ArrayList params)
                throws UnsupportedEncodingException;

        void addAdditionalHeaders(List additionalHeaders);

        CryptCoder getCryptCoder(String cryptPath);

        String getServiceToken();
    }
}
