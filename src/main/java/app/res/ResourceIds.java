package app.res;

/**
 * Holds a view id resource.
 */
public final class ResourceIds {

  /**
   * A compile-time constant, so using code inlines the value rather than reading this field.
   */
  public static final int resourceId = 2131362471;

}
