/*
 * The level is a compile-time constant, so code compiled against it inlines 18 directly.
 */
package com.xiaomi.micloudsdk.utils;

/**
 * The level of the cloud service environment the SDK runs in. From level 18 on, the account
 * service is bound and auth tokens come from the account's providers.
 */
public class MiCloudSDKDependencyUtil {
    public static final int SDKEnvironment = 18;
}
