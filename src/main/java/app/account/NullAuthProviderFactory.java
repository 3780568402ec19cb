/*
 * Produces no provider because createProvider always returns null, so RequestEnvFactory returns no
 * environment.
 */
package app.account;

class NullAuthProviderFactory implements AuthProviderFactory {
    @Override
    public AuthTokenProvider createProvider() {
        return null;
    }

    NullAuthProviderFactory() {
    }
}
