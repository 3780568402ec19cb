/*
 * Single-method callback that receives the exception from a failed service call.
 */
package trusteddevice;

@FunctionalInterface
public interface ErrorCallback {
    void onError(Exception exception);
}
