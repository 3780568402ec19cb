/*
 * One string resource identifier, held as a compile-time constant.
 */
package resourceids;

public final class StringIds {
  public static final int stringResId = 2131886274;
}
