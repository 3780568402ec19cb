// Stand-in for the Xiaomi account SDK's passport.servicetoken.ServiceTokenFuture (sign-in, served by
// no registry): the answer of a token request. The stand-in's requests are answered at once from
// the AccountManager, so get() hands back the result it was made with.
package com.xiaomi.passport.servicetoken;

public class ServiceTokenFuture {
    private final ServiceTokenResult mResult;

    public ServiceTokenFuture(ServiceTokenResult result) {
        mResult = result;
    }

    public ServiceTokenResult get() {
        return mResult;
    }
}
