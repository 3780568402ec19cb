/*
 * Holds one int identifier assigned in the static initializer.
 */
package app.resources;

public final class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2130969554;
    }
}
