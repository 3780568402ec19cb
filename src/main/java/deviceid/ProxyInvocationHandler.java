/*
 * Invocation handler for dynamic proxies tied to MsaServiceHolder. Each intercepted call is
 * wrapped in a MethodCall and offered to the owner's binderQueue, waiting at most one second. The
 * proxied method gets null back.
 */
package deviceid;

import app.core.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class ProxyInvocationHandler implements InvocationHandler {
	final MsaServiceHolder owner;
	public ProxyInvocationHandler(MsaServiceHolder owner) {
		this.owner = owner;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			do {
				MethodCall methodCall = new MethodCall(owner, proxy, method, args);
				// A full queue after one second drops the call without an exception.
				owner.binderQueue.offer(methodCall, 1, TimeUnit.SECONDS);
			} while (false);
		}catch (Exception ex) {
			try {
				ex.printStackTrace();
			}catch (Exception ex2) {
				Logger.error("MsaSDKHelper", ex2.getMessage());
			}
		}
		return null;
	}
}
