/*
 * Builds and shows a menu popup anchored to a view, creating it only when it is first needed. The
 * smaller side of the real display size chooses between a wide and a compact popup. The popup is
 * cached until onPopupDismissed clears it, so the next show builds a fresh one. Callback and
 * force-show-icon changes are pushed into a live popup, while gravity and anchor changes are
 * picked up only by popups created later.
 */
package popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

import res.Dimens;

public class AudioSwitchManager {
    private final MenuBuilder menu;
    private View anchorView;
    private final boolean overflowOnly;
    private final int popupStyleAttr;
    private final int popupStyleRes;
    private final Context context;
    private MenuPopup popup;
    private PopupWindow.OnDismissListener dismissListener;
    private boolean forceShowIcon;
    private PopupCallback callback;

    /**
     * Read only in createPopup and showAtPosition, so setGravity does not change a popup that
     * already exists.
     */
    private int gravity = 8388611;
    /**
     * Created once with this manager and given to every popup this class builds.
     */
    private final PopupWindow.OnDismissListener internalDismissListener = new ServerChannelOptionsCreator(this);

    public AudioSwitchManager(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr) {
        this(context, menu, anchorView, overflowOnly, popupStyleAttr, 0);
    }

    public AudioSwitchManager(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr, int popupStyleRes) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleRes;
    }

    /**
     * For example, a real size of 1080 by 2400 gives 1080. If that is at least the pixel size of
     * Dimens.wideMenuMinWidth, the wide popup is used. The wide constructor gets no menu, so
     * setMenu below supplies it for both kinds.
     */
    private MenuPopup createPopup() {
        MenuPopup popup;
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // The popup style is chosen from the smaller side of the real display size.
        display.getRealSize(point);
        int smallestWidth = Math.min(point.x, point.y);

        if (smallestWidth >= this.context.getResources().getDimensionPixelSize(Dimens.wideMenuMinWidth)) {
            popup = new WideMenuPopup(this.context, this.anchorView, this.popupStyleAttr, this.popupStyleRes, this.overflowOnly);
        } else {
            popup = new CompactMenuPopup(this.context, this.menu, this.anchorView, this.popupStyleAttr, this.popupStyleRes, this.overflowOnly);
        }

        popup.setMenu(this.menu);
        popup.setOnDismissListener(this.internalDismissListener);
        popup.setAnchorView(this.anchorView);
        popup.setCallback(this.callback);
        popup.setForceShowIcon(this.forceShowIcon);
        popup.setGravity(this.gravity);
        return popup;
    }

    /**
     * Offsets and epicenter are set only when a position is given; show() passes false and keeps
     * whatever placement the popup has by default.
     */
    private void showAtPosition(int x, int y, boolean hasPosition, boolean useAnchorPoint) {
        MenuPopup popup = getPopup();
        popup.setUseAnchorPoint(useAnchorPoint);

        if (hasPosition) {
            // GravityCompat first resolves relative gravity against the anchor's layout direction.
            // When the low three bits then equal 5, x is moved left by the anchor's width.
            if ((GravityCompat.getAbsoluteGravity(this.gravity, ViewCompat.getLayoutDirection(this.anchorView)) & 7) == 5) {
                x -= this.anchorView.getWidth();
            }
            popup.setHorizontalOffset(x);
            popup.setVerticalOffset(y);

            // Epicenter is a 48dp square centered on the requested point.
            final float scale = this.context.getResources().getDisplayMetrics().density;
            // The cast truncates. For example, a density of 2.75 gives 66, so the rectangle spans
            // x-66 to x+66 and y-66 to y+66.
            final int halfSize = (int) (scale * 48.0F / 2.0F);
            popup.setEpicenterBounds(new Rect(x - halfSize, y - halfSize, x + halfSize, y + halfSize));
        }

        popup.show();
    }

    public void dismiss() {
        if (isShowing()) {
            this.popup.dismiss();
        }
    }

    /**
     * Every show path goes through here. Setters that check popup directly affect only a popup
     * that already exists.
     */
    public MenuPopup getPopup() {
        if (this.popup == null) {
            this.popup = this.createPopup();
        }

        return this.popup;
    }

    public boolean isShowing() {
        return this.popup != null && this.popup.isShowing();
    }

    /**
     * Clearing the cache means the next show builds a new popup with the current anchor, gravity,
     * callback and icon setting.
     */
    protected void onPopupDismissed() {
        this.popup = null;
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    /**
     * An existing popup keeps its old anchor; the new one is used from the next createPopup on.
     */
    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
        if (this.popup != null) {
            this.popup.setForceShowIcon(forceShowIcon);
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setCallback(PopupCallback cb) {
        this.callback = cb;
        if (this.popup != null) {
            this.popup.setCallback(cb);
        }
    }

    /**
     * Throws only when show returns false, which happens only when there is no anchor view.
     */
    public void ensureShown() {
        if (!this.show())
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
    }

    /**
     * Attempts to show the popup anchored to a default location.
     */
    public boolean show() {
        // A popup that is already showing is left as it is and counts as success.
        if (isShowing()) {
            return true;
        }

        if (this.anchorView == null) {
            return false;
        }

        showAtPosition(0, 0, false, false);
        return true;
    }

    /**
     * Attempts to show the popup anchored at the x/y position.
     */
    public boolean showAt(int x, int y) {
        // When the popup is already showing, x and y are ignored and it is not moved.
        if (isShowing()) {
            return true;
        }

        if (this.anchorView == null) {
            return false;
        }

        showAtPosition(x, y, true, true);
        return true;
    }
}
