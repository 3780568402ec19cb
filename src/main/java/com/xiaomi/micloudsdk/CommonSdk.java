/*
 * Deprecated static facade that forwards cloud member and status queries to CloudInfoUtils
 * unchanged, so results and the declared retriable, unretriable and authentication exceptions pass
 * straight through to the caller.
 */
package com.xiaomi.micloudsdk;

import com.xiaomi.micloudsdk.cloudinfo.utils.CloudInfoUtils;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;

import miui.cloud.sync.MiCloudStatusInfo;
import miui.cloud.sync.VipInfo;

import org.json.JSONObject;

@Deprecated
public class CommonSdk {
    public static VipInfo getMiCloudMemberStatusInfo(String userId, String serviceToken) throws UnretriableException, RetriableException, AuthenticationException {
        return CloudInfoUtils.getMiCloudMemberStatusInfo(userId, serviceToken);
    }

    /**
     * The params object is handed on as given, and this class adds nothing to it.
     */
    public static MiCloudStatusInfo getMiCloudStatusInfo(String userId, JSONObject params, String serviceToken) throws UnretriableException, RetriableException, AuthenticationException {
        return CloudInfoUtils.getMiCloudStatusInfo(userId, params, serviceToken);
    }
}
