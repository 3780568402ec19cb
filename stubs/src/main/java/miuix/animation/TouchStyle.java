// Stand-in: MIUI's touch feedback (miuix.animation.ITouchStyle implementation): while a hooked view
// is pressed its alpha is the DOWN alpha, and 1 again when released; clicks go to the given listener.
package miuix.animation;

import android.view.MotionEvent;
import android.view.View;

import miuix.animation.base.AnimConfig;

class TouchStyle implements ITouchStyle {
    private float mDownAlpha = 1.0f;
    private float mUpAlpha = 1.0f;

    @Override
    public ITouchStyle setAlpha(float alpha, TouchType... types) {
        for (TouchType type : types) {
            if (type == TouchType.DOWN) {
                mDownAlpha = alpha;
            } else {
                mUpAlpha = alpha;
            }
        }
        return this;
    }

    @Override
    public void handleTouchOf(View view, View.OnClickListener click, AnimConfig... configs) {
        if (click != null) {
            view.setOnClickListener(click);
        }
        // The configs are ignored and the alpha is set at once; the miuix class animates its touch
        // feedback instead.
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                v.setAlpha(mDownAlpha);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(mUpAlpha);
            }
            return false;
        });
    }
}
