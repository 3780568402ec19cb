// Stand-in for the Xiaomi account SDK's passport.servicetoken.ServiceTokenResult (sign-in, served by
// no registry): a service's token as the account system gives it. XiaomiAccountManager fills it from
// what the AccountManager holds for the account: the auth token of the service id, the user data
// "<sid>_ssecurity" as its security, the account name as the user id.
package com.xiaomi.passport.servicetoken;

public class ServiceTokenResult {
    public enum ErrorCode {
        ERROR_NONE,
        ERROR_NO_TOKEN
    }

    public final ErrorCode errorCode;
    public final String serviceToken;
    public final String security;
    public final String userId;
    public final boolean peeked;

    public ServiceTokenResult(ErrorCode errorCode, String serviceToken, String security, String userId, boolean peeked) {
        this.errorCode = errorCode;
        this.serviceToken = serviceToken;
        this.security = security;
        this.userId = userId;
        this.peeked = peeked;
    }
}
