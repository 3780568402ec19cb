/*
 * Static factories that wrap an env of one RequestEnv interface in an adapter implementing the
 * other.
 */
package com.xiaomi.micloudsdk.request.utils;

public class RequestEnvDelegation {
    public static RequestContext.RequestEnv toRequestContext_RequestEnv(Request.RequestEnv env) {
        // Each call returns a new adapter; none is cached.
        return new RequestContextEnvAdapter(env);
    }

    public static Request.RequestEnv toRequest_RequestEnv(RequestContext.RequestEnv env) {
        return new RequestEnvAdapter(env);
    }
}
