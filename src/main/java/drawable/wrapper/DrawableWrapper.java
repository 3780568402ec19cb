/*
 * Wraps another Drawable and forwards drawing, sizing, state, level, alpha, filters and tint to
 * it, so callers can treat the wrapper as the inner drawable while swapping it through
 * setDrawable. The wrapper registers itself as the inner drawable's callback, so redraw and
 * scheduling requests from the inner drawable pass up through the wrapper's own callback.
 * Auto-mirroring, hotspot and tint calls go through DrawableTintHelper rather than straight to the
 * inner drawable.
 */
package drawable.wrapper;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import compat.DrawableTintHelper;

public class DrawableWrapper extends Drawable implements Drawable.Callback {

    /**
     * May be null after construction or after setDrawable(null), but nearly every forwarding
     * method uses it without a check, so a drawable must be set before the wrapper is drawn or
     * configured.
     */
    private Drawable drawable;

    public DrawableWrapper(Drawable drawable) {
        setDrawable(drawable);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Detaches the old drawable's callback first, so it can no longer invalidate or schedule
     * through this wrapper.
     */
    public void setDrawable(Drawable drawable) {
        if (this.drawable != null) {
            this.drawable.setCallback(null);
        }
        this.drawable = drawable;
        if (this.drawable != null) {
            this.drawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return drawable.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return drawable.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return drawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return drawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return drawable.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return drawable.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return drawable.getTransparentRegion();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The argument is ignored: the only drawable this wrapper registers on is the wrapped one,
        // so any request is treated as coming from it and raised again as the wrapper's own
        // invalidation.
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        return DrawableTintHelper.isAutoMirrored(drawable);
    }

    @Override
    public boolean isStateful() {
        return drawable.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        drawable.jumpToCurrentState();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps the inner drawable's bounds equal to the wrapper's whenever Drawable.setBounds
        // changes them.
        drawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returns the inner drawable's answer, which tells Drawable.setLevel whether a redraw is
        // needed.
        return drawable.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Scheduling requests from the inner drawable are issued again on the wrapper, so the
        // wrapper's callback owns the timing.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableTintHelper.setAutoMirrored(drawable, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        drawable.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        drawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        drawable.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableTintHelper.setHotspot(drawable, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableTintHelper.setHotspotBounds(drawable, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        return drawable.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor) {
        DrawableTintHelper.setTint(drawable, tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableTintHelper.setTintList(drawable, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableTintHelper.setTintMode(drawable, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || drawable.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

}
