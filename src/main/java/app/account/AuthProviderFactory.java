/*
 * Declares a factory that yields an AuthTokenProvider, or null, on each call.
 */
package app.account;

interface AuthProviderFactory {
    AuthTokenProvider createProvider();
}
