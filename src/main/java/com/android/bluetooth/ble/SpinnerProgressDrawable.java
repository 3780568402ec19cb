/*
 * Provides a spinner indicator on top of AnimatedIndicatorBase. The base drawable is treated as a
 * StateListDrawable, and the spinning animation is the AnimatedRotateDrawable stored for one
 * state. Stopping the spinner also stops that rotation.
 */
package com.android.bluetooth.ble;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedRotateDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SpinnerProgressDrawable extends AnimatedIndicatorBase {
    public SpinnerProgressDrawable(Context context) {
        // Default drawable resource; the other constructor takes any id.
        this(context, R.drawable.action_button_search);
    }

    @Override // com.android.bluetooth.ble.AnimatedIndicatorBase
    protected Animatable getSpinnerAnimation(Drawable drawable) {
        // This cast throws if the resource is not a state list. The cast on the next line throws
        // if the matched child is not an AnimatedRotateDrawable.
        StateListDrawable stateListDrawable = (StateListDrawable) drawable;
        return (AnimatedRotateDrawable) stateListDrawable.getStateDrawable(stateListDrawable.findStateDrawableIndex(new int[]{16842910}));
    }

    @Override // com.android.bluetooth.ble.AnimatedIndicatorBase
    public void stopSpinner() {
        super.stopSpinner();
        ((AnimatedRotateDrawable) getAnimatable()).stop();
    }

    public SpinnerProgressDrawable(Context context, int i) {
        super(context, i);
    }

    public Drawable getIndicatorDrawable() {
        return getBaseDrawable();
    }
}
