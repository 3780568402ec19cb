/*
 * Holds four int identifiers assigned in the static initializer. Because they lack constant
 * initializers, they are not compile-time constants and are read at runtime.
 */
package app.resources;

public final class DimensionIds {
    public static final int spacingSmall;
    public static final int spacingMedium;
    public static final int spacingLarge;
    public static final int spacingXLarge;

    static {
        spacingSmall = 2131165336;
        spacingMedium = 2131165337;
        spacingLarge = 2131165338;
        spacingXLarge = 2131165346;
    }
}
