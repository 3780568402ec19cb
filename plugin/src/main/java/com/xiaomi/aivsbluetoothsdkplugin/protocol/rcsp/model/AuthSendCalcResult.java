/*
 * Groups package-private version, pair result and response version fields for an authentication
 * result exchange.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.model;

/**
 * AuthSendCalcResultParam 转化类
 */

public class AuthSendCalcResult {
    int version;
    int pairResult;
    int versionResponse;
}
