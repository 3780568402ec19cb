/*
 * Holds only the two request methods, GET and POST.
 */
package com.xiaomi.micloudsdk.request.utils;

/** HTTP helpers of the cloud SDK. */
public class HttpUtils {
    public enum HttpMethod {
        GET, POST
    }
}
