/*
 * An empty final class that declares no members or behavior.
 */
package unlock;

public final class UnlockConstants {
}
