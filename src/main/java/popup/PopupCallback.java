package popup;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Receives submenu-open and menu-close events from a menu popup.
 */
public interface PopupCallback {
    /**
     * Called on whatever callback was last set on AudioSwitchManager, including one set after the
     * popup was created.
     */
    boolean onOpenSubMenu(MenuBuilder subMenu);

    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);
}
