/*
 * An empty class whose only member is a package-private constructor, so only code in this package
 * can create it.
 */
package crypto;

/**
 * The shared holder that InstanceHolder creates once for the crypto helpers.
 */
final class KeyHolder {
    KeyHolder() {
    }
}
