// Stand-in: MIUI's animation settings (miuix.animation.base.AnimConfig); the callers pass none.
package miuix.animation.base;

public class AnimConfig {
}
