/*
 * Builds the request environment handed to the cloud SDK by wrapping a fresh provider. The
 * provider comes from a factory chosen once at class load by SDK environment level.
 */
package app.account;

import com.xiaomi.micloudsdk.request.utils.RequestContext;
import com.xiaomi.micloudsdk.utils.MiCloudSDKDependencyUtil;

public class RequestEnvFactory {
    private static AuthProviderFactory factory;

    static {
        if (MiCloudSDKDependencyUtil.SDKEnvironment >= 18) {
            factory = new AuthProviderFactoryImpl();
        } else {
            factory = new NullAuthProviderFactory();
        }
    }

    public static RequestContext.RequestEnv createRequestEnv() {
        AuthTokenProvider provider = factory.createProvider();
        // When the factory yields no provider, as the null factory always does below level 18,
        // callers receive null instead of an environment.
        if (provider == null) {
            return null;
        }
        return new RequestEnvImpl(provider);
    }
}
