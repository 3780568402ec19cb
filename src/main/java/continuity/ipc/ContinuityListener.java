/*
 * Connection-change callbacks; each defaults to a no-op, so implementers override only what they
 * need.
 */
package continuity.ipc;

public interface ContinuityListener {
    default void onConnected(ContinuityManager continuityManager) {}

    default void onDisconnected(ContinuityManager continuityManager) {}

    default void onBinderDied() {}
}
