/*
 * Holds one int identifier assigned in the static initializer.
 */
package app.resources;

public final class ButtonIds {
    public static final int buttonId;

    static {
        buttonId = 2131362139;
    }
}
