/*
 * Two dimension resource identifiers held as compile-time int constants, which are inlined at each
 * use site.
 */
package resourceids;

public final class DimenIds {
  public static final int firstResId = 2131099715;

  public static final int secondResId = 2131099716;
}
