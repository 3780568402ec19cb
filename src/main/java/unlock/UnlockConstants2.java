/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package unlock;

public final class UnlockConstants2
{
}
