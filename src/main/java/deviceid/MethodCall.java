/*
 * Bundles one intercepted call's proxy, method and arguments with the MsaServiceHolder that
 * receives it.
 */
package deviceid;

import java.lang.reflect.Method;

class MethodCall {
	final MsaServiceHolder owner;
	Object proxy;
	Method method;
	Object[] args;

	public MethodCall(MsaServiceHolder owner, Object proxy, Method method, Object[] args) {
		this.owner = owner;
		this.proxy = proxy;
		this.method = method;
		this.args = args;
	}
}
