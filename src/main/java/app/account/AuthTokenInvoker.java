/*
 * Performs a remote token fetch for one account. Binding goes through AccountBinderFacade, and the
 * call made with the resulting binder is handed to the owning RequestEnvImpl's provider.
 */
package app.account;

import android.accounts.Account;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.micloudsdk.remote.RemoteMethodInvoker;
import com.xiaomi.micloudsdk.request.utils.RequestContext;

class AuthTokenInvoker extends RemoteMethodInvoker {
    final Account account;
    final RequestEnvImpl requestEnv;

    AuthTokenInvoker(RequestEnvImpl requestEnv, Context context, Account account) {
        super(context);
        this.requestEnv = requestEnv;
        this.account = account;
    }

    @Override
    protected boolean bindService(Context context, ServiceConnection connection) {
        return AccountBinderFacade.bindAccountService(context, connection);
    }

    @Override
    protected String invokeRemoteMethod(IBinder binder) throws RemoteException {
        // Uses the context from RequestContext at call time, not the context passed to the
        // constructor, which only reaches the superclass.
        return this.requestEnv.provider.fetchAuthToken(RequestContext.getContext(), binder, this.account);
    }
}
