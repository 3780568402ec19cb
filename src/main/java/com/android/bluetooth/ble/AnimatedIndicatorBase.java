/*
 * Drives a spinning action bar icon from one mutated drawable. start sets running, switches the
 * drawable to the enabled state and posts an OwnerCallbackRunnable to the main-looper handler.
 * stop clears the flag, drops every pending post and returns the drawable to the idle state.
 */
package com.android.bluetooth.ble;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * An action bar icon that spins while a scan runs: the drawable shows its enabled (spinning)
 * state between start() and stop(); the subclass finds the animation in it.
 */
public abstract class AnimatedIndicatorBase {
    private static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    private static final int[] STATE_IDLE = {};

    private final Drawable baseDrawable;
    private final Animatable animatable;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    protected AnimatedIndicatorBase(Context context, int drawableResId) {
        // mutate gives this indicator its own drawable state, so setState here does not change
        // other users of the same resource.
        this.baseDrawable = context.getDrawable(drawableResId).mutate();
        // Called from the constructor, so a subclass's getSpinnerAnimation runs before that
        // subclass's own fields are initialised.
        this.animatable = getSpinnerAnimation(this.baseDrawable);
    }

    /** Runs the owner's animation once its drawable has been drawn in the spinning state. */
    static void runOwner(AnimatedIndicatorBase owner) {
        // Re-checks running, so a post that fires after stop leaves the animation alone.
        if (owner.running && owner.animatable != null) {
            owner.animatable.start();
        }
    }

    protected abstract Animatable getSpinnerAnimation(Drawable drawable);

    protected Drawable getBaseDrawable() {
        return baseDrawable;
    }

    protected Animatable getAnimatable() {
        return animatable;
    }

    public Drawable getIcon() {
        return baseDrawable;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        baseDrawable.setState(STATE_ENABLED);
        handler.post(new OwnerCallbackRunnable(this));
    }

    public void stop() {
        running = false;
        // A null token removes every callback and message on this handler, including a pending
        // start.
        handler.removeCallbacksAndMessages(null);
        stopSpinner();
    }

    public void stopSpinner() {
        baseDrawable.setState(STATE_IDLE);
    }
}
