// Stand-in: MIUI's touch feedback style (miuix.animation.ITouchStyle): the alpha a view takes while
// touched, and hooking a view's touches and clicks to it.
package miuix.animation;

import android.view.View;

import miuix.animation.base.AnimConfig;

public interface ITouchStyle {
    enum TouchType {
        UP, DOWN
    }

    ITouchStyle setAlpha(float alpha, TouchType... types);

    void handleTouchOf(View view, View.OnClickListener click, AnimConfig... configs);
}
