/*
 * Declares an empty final class with no members.
 */
package miuix.viewpager;

public final class ViewPagerResources {
}
