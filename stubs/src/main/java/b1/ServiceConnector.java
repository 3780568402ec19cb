package b1;

import java.util.concurrent.Future;

/**
 * Stand-in for the continuity SDK's service connector interface (outside code, not served by any
 * registry): runs jobs against a bound service and reports its state to one callback.
 */
public interface ServiceConnector<T> {
    /** A call made on the connected service. */
    interface Job<T, R> {
        R call(T service) throws Exception;
    }

    <R> Future<R> callService(Job<T, R> job);

    void setCallback(ServiceConnectionCallback callback);

    void unbind();
}
