/*
 * Contract for keeping callbacks per package name: BLE event callbacks that are also keyed by an
 * int type, plus a system-notification callback that is registered with a permission string, set
 * separately and unregistered by package name alone.
 */
package com.android.bluetooth.ble.app;

import miui.bluetooth.ble.IBleEventCallback;
import miui.bluetooth.ble.ISystemNotificationCallback;

public interface IBleCallbackManager {
    boolean isRegisted(String pckName);
    boolean registerBleEventCallback(String str, int type, IBleEventCallback listener);
    boolean unregisterBleEventCallback(String str, int type, IBleEventCallback listener);
    boolean registerSysNotificationService(String str,String permission, ISystemNotificationCallback listener);
    void setSysNotificationCallback(String str, ISystemNotificationCallback listener);
    boolean unRegisterSysNotificationService(String str);
}
