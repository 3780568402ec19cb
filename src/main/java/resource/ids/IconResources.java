/*
 * Holds one fixed integer constant, iconResId, for use as an icon id.
 */
package resource.ids;

public final class IconResources {
    public static final int iconResId = 2131230856;
}
