/*
 * Waits on a background thread for a device to reconnect, then resends a stored command. run
 * blocks on the manager's lock while the manager's waiting-for-update flag holds, and
 * notifyWaiting wakes it. Afterwards, if the manager still holds a reconnect-timeout runnable, it
 * removes that runnable from the main handler. It then sends the command to the reconnect device
 * with the saved timeout and callback. At the end the manager's thread and device references are
 * cleared.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class WaitReconnectThread extends Thread {
    private CommandCallback callback;
    private CommandBase command;
    private int timeout;
    final OtaReConnectManager manager;
    /**
     * Set once run starts waiting, so a notify issued before then does nothing.
     */
    private boolean waiting;

    static void notifyWaiting(WaitReconnectThread thread) {
        thread.notifyIfWaiting();
    }

    private void notifyIfWaiting() {
        synchronized (OtaReConnectManager.getLockObject(manager)) {
            if (waiting) {
                OtaReConnectManager.getLockObject(manager).notify();
            }
        }
    }

    public void run() {
        XLog.i(OtaReConnectManager.getTag(), "WaitDeviceReConnect start");
        synchronized (OtaReConnectManager.getLockObject(manager)) {
            // The flag is read again after every wake, so only clearing it on the manager or an
            // interrupt ends the wait.
            while (OtaReConnectManager.readWaitingForUpdate(manager)) {
                try {
                    waiting = true;
                    OtaReConnectManager.getLockObject(manager).wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    XLog.e(OtaReConnectManager.getTag(), "object wait ", e);
                    waiting = false;
                    break;
                }
            }
        }
        XLog.i(OtaReConnectManager.getTag(), "wait over.... mOTAReConnectTimeout : " + OtaReConnectManager.getOtaReConnectTimeout(manager));
        // When the timeout reference is already null, the command is not resent.
        if (OtaReConnectManager.getOtaReConnectTimeout(manager) != null) {
            CommonUtil.getMainHandler().removeCallbacks(OtaReConnectManager.getOtaReConnectTimeout(manager));
            OtaReConnectManager.setOtaReConnectTimeout(manager, null);
            OtaReConnectManager.getEngineImpl( manager).getRscpCmdsManager().sendCmdAsync(
                    OtaReConnectManager.getReconnectDeviceInfo( manager), this.command, this.timeout, this.callback);
        }
        OtaReConnectManager.setWaitDeviceReConnect(manager, null);
        OtaReConnectManager.setReconnectDeviceInfo(manager, null);
        XLog.i(OtaReConnectManager.getTag(), "WaitDeviceReConnect end");
    }

    WaitReconnectThread(OtaReConnectManager manager, CommandBase command, int timeout, CommandCallback callback) {
        super("WaitDeviceReConnect");
        this.manager = manager;
        this.command = command;
        this.timeout = timeout;
        this.callback = callback;
    }
}
