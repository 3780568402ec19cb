// Stand-in: MIUI's animation library entry point (miuix.animation.Folme). useAt(view) gives the
// view's animation handle; here touch feedback changes the view's alpha while it is pressed.
package miuix.animation;

import android.view.View;

public class Folme {
    private Folme() {
    }

    public static IFolme useAt(View... views) {
        // The views are ignored; each call makes a new handle.
        return new TouchFolme();
    }

    private static class TouchFolme implements IFolme {
        private final TouchStyle mTouch = new TouchStyle();

        @Override
        public ITouchStyle touch() {
            return mTouch;
        }
    }
}
