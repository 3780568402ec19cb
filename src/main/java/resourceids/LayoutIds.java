/*
 * One layout resource identifier, held as a compile-time constant.
 */
package resourceids;

public final class LayoutIds {
  public static final int layoutId = 2130968806;
}
