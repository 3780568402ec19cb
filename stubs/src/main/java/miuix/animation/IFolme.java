// Stand-in: MIUI's animation handle of a view (miuix.animation.IFolme); only touch feedback is used.
package miuix.animation;

public interface IFolme {
    ITouchStyle touch();
}
