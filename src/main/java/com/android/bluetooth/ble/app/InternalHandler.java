/*
 * Runs the tether manager's work for each message code on one looper thread. handleMessage wraps
 * handleInternalMessage, whose switch on message.what casts message.obj to the payload that code
 * expects and hands it to the manager, its framework manager, its remote database service or the
 * registered client callbacks. All state lives on the manager: a lazily created queue of deferred
 * packets, the callback map keyed by session id, the showed and hotspot entry maps, and the
 * framework manager's retry and reconnecting flags. Several codes chain through the manager's
 * handler: 101 schedules 129 a second later, 102 posts 118, a deferred 103 schedules 110 to replay
 * it, and 122/123 post 115 then 114 to notify clients. Cases 130, 131, 133 and 125 set, read and
 * clear the framework manager's retry flag, so a failed cellular reconnect is attempted once and
 * not repeated.
 */
package com.android.bluetooth.ble.app;

import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import miui.os.Build;

/**
 * Dispatches the tether manager's internal messages on the given looper, one message at a time.
 */
class InternalHandler extends Handler
{
    /**
     * Back-reference to the manager whose fields and static accessors every case reads and
     * changes; the handler itself holds no other state.
     */
    final EasyTetherCoreManager manager;

    /**
     * Binds the handler to the supplied looper, so every message it receives is processed on that
     * looper's thread, one at a time, in queue order.
     */
    public InternalHandler(EasyTetherCoreManager manager, Looper looper)
    {
        super(looper);
        this.manager = manager;
    }

    /**
     * Performs the work for one message code and returns nothing. Callers reach it through
     * handleMessage, which catches anything thrown here. Most cases delegate to the manager or its
     * framework manager. Some post follow-up codes to manager.mHandler, and those run later as
     * separate messages, not inline.
     */
    public void handleInternalMessage(Message message)
    {
        // Only case 117 changes this flag, and it is then stored through setBackendTetherSetting;
        // no other case reads it.
        boolean verboseLoggingEnabled = true;
        // Every message is logged at info level before dispatch, including messages whose code
        // matches no case.
        Log.i("EasyTetherCoreManager", "InternalHandler " + message);
        // Creates the pending queue lazily, so every case below can rely on it being non-null.
        if (EasyTetherCoreManager.getPendingOperations(this.manager) == null)
        {
            // In a LinkedList, add appends at the tail and pop takes from the head, so cases 103
            // and 110 use this queue first-in first-out.
            EasyTetherCoreManager.setPendingOperations(this.manager, new LinkedList<>());
        }
        // These locals are shared by several cases. Each case assigns a local before reading it,
        // so no value carries over from one message to the next.
        boolean boolValue;
        String str2;
        String deviceId;
        Set<Map.Entry> deviceEntries;
        ForgetDeviceTask task;
        Object o;
        IEasyTetherCallback callback;
        // Each case casts message.obj to the type it expects, such as a String device id, a
        // ScanRequest or an Intent. A payload of another type throws ClassCastException, which
        // ends up in the catch in handleMessage.
        switch (message.what)
        {
            // Starts the activity through the manager's static helper; the payload is not read.
            case 128:
            {
                EasyTetherCoreManager.startEasyTetherActivityStatic(this.manager);
                return;
            }
            case 129:
            {
                // 129 is also the delayed follow-up posted by case 101, so after a screen-off
                // event the wake lock is released one second after the cleanup ran.
                this.manager.releaseWakeLock();
                return;
            }
            case 101:
            {
                // The cleanup below runs only on tablets; on other devices this case only
                // schedules 129.
                if (EasyTetherUtils.isTablet())
                {
                    try
                    {
                        // Diagnostic logging only; the three values printed are the ones the
                        // conditions below test.
                        if (EasyTetherCoreManager.isVerboseLoggingOf(this.manager))
                        {
                            Log.d("EasyTetherCoreManager", "recv screen off event, ConnectedSsid " + this.manager.getConnectedSsid() + " isWifiConnected() " + this.manager.isWifiConnected() + " ConnectMethod " + this.manager.getConnectMethod());
                        }
                        // This disconnect applies only to automatic connections with Wi-Fi
                        // connected and a recorded SSID. For any other connect method this branch
                        // does nothing.
                        if ((this.manager.getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC) && (this.manager.isWifiConnected()) && (this.manager.getConnectedSsid() != null))
                        {
                            // Car devices are exempt: when the connected device is a car, the
                            // automatic Wi-Fi link is kept across screen off.
                            boolValue = this.manager.mFrameworkManager.isCarDevice(this.manager.mEasyTetherConnectedDeviceId);
                            if (!boolValue)
                            {
                                Log.d("EasyTetherCoreManager", "current wifi is auto connected, need to disconnect after screen off.");
                                // updateWifiInfo gets the SSID before it is cleared, so it still
                                // sees which network was auto-connected. Clearing it afterwards
                                // stops this branch from firing on a later screen-off until a new
                                // SSID is recorded.
                                this.manager.updateWifiInfo(this.manager.getConnectedSsid(), true);
                                this.manager.setConnectedSsid(null);
                            }
                        }
                        // Checked separately from the Wi-Fi branch above, so both actions can run
                        // for the same event when an automatic connection is also tethering.
                        if ((this.manager.getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC) && (this.manager.mFrameworkManager.isTethering()))
                        {
                            Log.d("EasyTetherCoreManager", "destroy auto connect celluar tethering");
                            this.manager.mFrameworkManager.reconnectActiveDevices();
                        }
                    }
                    catch (Exception e1)
                    {
                        Log.d("EasyTetherCoreManager", "MSG_SCREEN_OFF exception " + e1);
                    }
                }
                // Always releases the wake lock 1000 ms later, via case 129, even if the tablet
                // cleanup threw.
                this.manager.mHandler.sendMessageDelayed(this.manager.mHandler.obtainMessage(129), 1000L);
                return;
            }
            case 102:
            {
                // On non-tablets a screen-on message does nothing at all.
                if (EasyTetherUtils.isTablet())
                {
                    Log.d("EasyTetherCoreManager", "EasyTether recv screen on event");
                    // Drops any queued 118 first, so a screen-on leaves exactly one 118 pending.
                    this.manager.mHandler.removeMessages(118);
                    this.manager.mHandler.sendMessage(this.manager.mHandler.obtainMessage(118));
                }
                return;
            }
            case 110:
            {
                // Clears other queued 110 timeouts so a stale one cannot pop a second operation
                // early.
                this.manager.mHandler.removeMessages(110);
                Log.d("EasyTetherCoreManager", "busy over time 10s or busy changed!");
                // Replays only the oldest pending operation; each 110 drains one entry.
                if ((EasyTetherCoreManager.getPendingOperations(this.manager) != null) && (EasyTetherCoreManager.getPendingOperations(this.manager).size() > 0))
                {
                    // pop removes the entry before it is replayed through the same path case 103
                    // uses for packets that are not deferred. A replay that throws therefore does
                    // not leave the packet queued.
                    this.manager.mFrameworkManager.onChannelReceive2(EasyTetherCoreManager.getPendingOperations(this.manager).pop());
                }
                return;
            }
            case 103:
            {
                // While anything is queued, new packets are dropped rather than queued behind it.
                // The queue therefore holds at most one entry.
                if ((EasyTetherCoreManager.getPendingOperations(this.manager) != null) && (EasyTetherCoreManager.getPendingOperations(this.manager).size() > 0))
                {
                    Log.d("EasyTetherCoreManager", "pending request over 0, discard current");
                    return;
                }
                // The payload is passed unchanged; the framework manager decides whether it counts
                // as a soft-AP open packet.
                boolean isSoftApOpenPacket = this.manager.mFrameworkManager.isSoftApOpenPacket(message.obj);
                // A soft-AP open packet that arrives while the AP is still opening is deferred.
                // Message 110 retries it 5000 ms later.
                if ((isSoftApOpenPacket) && (this.manager.mFrameworkManager.mIsSoftApOpening))
                {
                    Log.d("EasyTetherCoreManager", "current busy, queue for " + message.obj);
                    // Together with the guard above, only one packet waits at a time. For example,
                    // packet A is queued at 0 s and packet B arrives at 2 s and is discarded. Then
                    // the 110 posted for A fires at 5 s and replays A.
                    EasyTetherCoreManager.getPendingOperations(this.manager).add(message.obj);
                    this.manager.mHandler.sendMessageDelayed(this.manager.mHandler.obtainMessage(110), 5000L);
                    return;
                }
                // Packets that are not soft-AP open packets, and open packets while no soft AP is
                // opening, are handled at once without queueing.
                this.manager.mFrameworkManager.onChannelReceive2(message.obj);
                return;
            }
            case 104:
            {
                // The payload must be an Intent; the manager does the broadcast handling.
                this.manager.onBroadcastReceived((Intent)message.obj);
                return;
            }
            case 106:
            {
                EasyTetherCoreManager.handleAddAccessPointStatic(this.manager, message.obj);
                return;
            }
            case 109:
            {
                this.manager.startDialogOrAutoConnect2(message.obj);
                return;
            }
            case 112:
            {
                // In secure space the registration is refused, so that client gets no callbacks.
                // Cases 114, 115 and 116 run the same check when delivering, but case 124 does
                // not.
                if (this.manager.isSecureSpaceActive())
                {
                    Log.d("EasyTetherCoreManager", "MSG_ADD_CALLBACK: not support secure space.");
                    return;
                }
                // The process name is resolved only for the log line below; the map key is the
                // request's sessionId.
                String str1 = EasyTetherUtils.getProcessNameByPid(EasyTetherCoreManager.getContext(this.manager), ((ScanRequest)message.obj).sessionId);
                this.manager.mCallbackMap.put(Integer.valueOf(((ScanRequest)message.obj).sessionId), ((ScanRequest)message.obj).params);
                Log.d("EasyTetherCoreManager", "from " + str1 + " add callback for easyTether, size " + this.manager.mCallbackMap.size());
                // Newly registered callbacks get an update straight away instead of waiting for
                // the next change.
                EasyTetherCoreManager.notifyUpdate(this.manager);
                return;
            }
            case 113:
            {
                // Unlike case 112, this case tolerates a null map and is not blocked in secure
                // space, so a client can unregister even while secure space is active.
                if (this.manager.mCallbackMap == null)
                {
                    return;
                }
                str2 = EasyTetherUtils.getProcessNameByPid(EasyTetherCoreManager.getContext(this.manager), ((ScanRequest)message.obj).sessionId);
                // Removal goes by sessionId alone; the params object in the request is not
                // compared with the stored callback.
                this.manager.mCallbackMap.remove(Integer.valueOf(((ScanRequest)message.obj).sessionId));
                Log.d("EasyTetherCoreManager", "from " + str2 + " remove callback for easyTether, size " + this.manager.mCallbackMap.size());
                return;
            }
            // Cases 105, 127, 107 and 132 each forward straight to the manager or the framework
            // manager with no checks in this handler.
            case 105:
            {
                EasyTetherCoreManager.notifyApInfoUpdateStatic(this.manager);
                return;
            }
            case 127:
            {
                this.manager.mFrameworkManager.clearPendingDevices();
                return;
            }
            case 107:
            {
                this.manager.removeAccessPoint(message.obj);
                return;
            }
            case 132:
            {
                this.manager.mFrameworkManager.disconnectAllDevices();
                return;
            }
            case 122:
            case 123:
            {
                Log.e("EasyTetherCoreManager", "easytether connect fail.");
                // What happens depends on the connect method. A dialog connection always toasts,
                // with the failed device's car flag. A cellular connection toasts that way only
                // while tethering; when not tethering it goes to handleConnectFailed and returns
                // early. An automatic connection falls through to the recovery below with no
                // toast.
                if ((this.manager.getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG) || (this.manager.getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR))
                {
                    if ((this.manager.getConnectMethod() != EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR) || (this.manager.mFrameworkManager.isTethering()))
                    {
                        // The car flag for the toast comes from the device id in message.obj.
                        boolValue = this.manager.mFrameworkManager.isCarDevice((String)message.obj);
                        EasyTetherCoreManager.showStatusBarToastStatic(this.manager, EasyTetherCoreManager.getContext(this.manager).getString(R.string.easy_tether_statusbar_connect_fail_title), EasyTetherCoreManager.getInvalidRssi(), boolValue);
                    }
                    else
                    {
                        // No toast while a retry is in progress, so a failed retry does not toast
                        // twice.
                        if (!this.manager.mFrameworkManager.isRetryingState())
                        {
                            EasyTetherCoreManager.showStatusBarToastStatic(this.manager, EasyTetherCoreManager.getContext(this.manager).getString(R.string.easy_tether_statusbar_connect_fail_title), EasyTetherCoreManager.getInvalidRssi(), false);
                        }
                        // This early return skips the entry recovery, the client messages, the
                        // connecting-name reset, the tracking and the wake-lock release that the
                        // other paths reach.
                        this.manager.mFrameworkManager.handleConnectFailed((String)message.obj);
                        return;
                    }
                }
                // Puts the failed device back into the shown entries, but only if it is still a
                // known hotspot.
                if ((EasyTetherCoreManager.getPendingConnectInfo(this.manager).deviceId != null) && (EasyTetherCoreManager.getHotspotEntries(this.manager).containsKey(EasyTetherCoreManager.getPendingConnectInfo(this.manager).deviceId)))
                {
                    // The same entry object from the hotspot map is put back into the showed map
                    // under the pending device id.
                    EasyTetherCoreManager.getShowedEntries(this.manager).put(EasyTetherCoreManager.getPendingConnectInfo(this.manager).deviceId, (EasyTetherHotspotEntry)EasyTetherCoreManager.getHotspotEntries(this.manager).get(EasyTetherCoreManager.getPendingConnectInfo(this.manager).deviceId));
                    Log.d("EasyTetherCoreManager", "recovery connect failed entry");
                }
                // Order matters: clients hear of the removal (115) before they get the refreshed
                // list (114).
                if ((this.manager.mCallbackMap != null) && (this.manager.mCallbackMap.size() > 0))
                {
                    // Both messages are queued on the manager's handler, so they run after this
                    // case returns. The 114 message carries a reference to the showed-entries map,
                    // so clients get its contents as they are when 114 runs.
                    this.manager.mHandler.sendMessage(this.manager.mHandler.obtainMessage(115, 0, 0, (String)message.obj));
                    this.manager.mHandler.sendMessage(this.manager.mHandler.obtainMessage(114, 0, 0, EasyTetherCoreManager.getShowedEntries(this.manager)));
                }
                // Clearing the connecting name lets case 137 accept auto-connect requests again,
                // because it requires getConnectingDeviceName() to be null.
                this.manager.setConnectingDeviceName(null);
                // The message code is the reported status unless arg1 is 1. Then arg2 is used, so
                // 122 with arg1=1, arg2=7 reports 7.
                int status = message.what;
                if (message.arg1 == 1)
                {
                    status = message.arg2;
                }
                // The device type string is chosen by isTablet. The source and elapsed time come
                // from the framework manager, and the car flag is looked up for the pending
                // connect device, not for message.obj.
                EasyTetherUtils.trackConnectEvent(EasyTetherCoreManager.getContext(this.manager), this.manager.mFrameworkManager.getConnectSource(), "failed", status, this.manager.mFrameworkManager.getConnectElapsed(), this.manager.mFrameworkManager.isCarDevice(EasyTetherCoreManager.getPendingConnectInfo(this.manager).deviceId), EasyTetherUtils.isTablet() ? EasyTetherCoreManager.getContext(this.manager).getString(R.string.easy_tether_device_type_pad) : EasyTetherCoreManager.getContext(this.manager).getString(R.string.easy_tether_device_type_phone));
                // On failure the wake lock is released at once, without the one-second delay that
                // case 101 uses.
                this.manager.releaseWakeLock();
                return;
            }
            // Retries once: the first failure marks retrying and reconnects over cellular. A
            // failure during that retry only reports the state, so it cannot loop.
            case 133:
            case 130:
            {
                // The payload is the id of the device whose cellular connection failed.
                deviceId = (String)message.obj;
                if (this.manager.mFrameworkManager.isRetryingState())
                {
                    // Here the retry flag is left set, unlike case 131, which clears it when a
                    // retry fails.
                    this.manager.mFrameworkManager.notifyCellularTetherState(false, deviceId);
                    return;
                }
                // Both flags are set before the reconnect starts, so if it also fails, cases 130,
                // 131 and 133 see the retry state and do not start another reconnect.
                this.manager.mFrameworkManager.setRetrying(true);
                this.manager.mFrameworkManager.setReconnecting(true);
                this.manager.mFrameworkManager.connectHotspotForEasyTether2(deviceId, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR);
                return;
            }
            case 134:
            {
                deviceId = (String)message.obj;
                this.manager.mFrameworkManager.onDeviceDisconnected(deviceId);
                return;
            }
            case 135:
            {
                this.manager.mFrameworkManager.onCreate();
                return;
            }
            case 131:
            {
                deviceId = (String)message.obj;
                // A failure while retrying ends the retry and reports the state; otherwise it
                // counts as a normal connect failure with a toast.
                if (this.manager.mFrameworkManager.isRetryingState())
                {
                    this.manager.mFrameworkManager.notifyCellularTetherState(false, deviceId);
                    this.manager.mFrameworkManager.setRetrying(false);
                }
                else
                {
                    // Outside a retry, the failure toast never carries the car flag: it always
                    // passes false.
                    this.manager.mFrameworkManager.handleConnectFailed(deviceId);
                    EasyTetherCoreManager.showStatusBarToastStatic(this.manager, EasyTetherCoreManager.getContext(this.manager).getString(R.string.easy_tether_statusbar_connect_fail_title), EasyTetherCoreManager.getInvalidRssi(), false);
                }
                return;
            }
            case 124:
            {
                // event.count is compared with an enum ordinal and passed on as the state, so it
                // holds a state position and not a tally.
                CellularStateEvent event = (CellularStateEvent)message.obj;
                // The error state is not broadcast, but registered callbacks are still told about
                // it below.
                if (event.count != EasyTetherUtils$CELLUAR_TETHER_STATE.CONNECTERROR.ordinal())
                {
                    EasyTetherCoreManager.sendTetherStateChangeBroadcast(this.manager, event.name, event.count);
                }
                // Unlike 114 to 116, this delivery has no secure-space check, so registered
                // clients receive cellular state changes even then.
                for (Map.Entry entry : (Set<Map.Entry>)this.manager.mCallbackMap.entrySet())
                {
                    try
                    {
                        callback = (IEasyTetherCallback)entry.getValue();
                        callback.onDeviceStateChanged(event.name, event.count);
                        Log.d("EasyTetherCoreManager", "packageName: " + entry.getKey() + ", onCelluarTetherStateChanged notify：" + event.count);
                    }
                    catch (DeadObjectException e)
                    {
                        // A DeadObjectException means the client's process is gone, so its entry
                        // is dropped and the loop moves on to the next client. Other exceptions
                        // are only logged and the entry stays.
                        this.manager.mCallbackMap.remove(entry.getKey());
                        Log.d("EasyTetherCoreManager", "remote process has died, remove callback... ");
                    }
                    catch (Exception e)
                    {
                        Log.d("EasyTetherCoreManager", "remote exception " + e);
                    }
                }
                return;
            }
            case 114:
            {
                if (this.manager.isSecureSpaceActive())
                {
                    Log.d("EasyTetherCoreManager", "MSG_CALLBACK_ON_APP_UPDATE: not support secure space.");
                    return;
                }
                // Each client is notified inside its own try, so one failing client does not stop
                // delivery to the others.
                final Set<Map.Entry> entries = (Set<Map.Entry>)this.manager.mCallbackMap.entrySet();
                Iterator i = entries.iterator();
                while (i.hasNext())
                {
                    Map.Entry entry = (Map.Entry)i.next();
                    try
                    {
                        callback = (IEasyTetherCallback)entry.getValue();
                        // Unless both backend tether and backend master are on, clients get an
                        // empty map, not the real device list.
                        if ((!EasyTetherCoreManager.isBackendTether(this.manager)) || (!EasyTetherCoreManager.isBackendMaster(this.manager)))
                        {
                            Log.d("EasyTetherCoreManager", "MSG_CALLBACK_ON_APP_UPDATE: mPerfKeyBackendTetherSetting " + EasyTetherCoreManager.isBackendTether(this.manager) + "mPerfKeyBackendMasterSetting " + EasyTetherCoreManager.isBackendMaster(this.manager));
                            callback.onDeviceListUpdated(new HashMap<>());
                        }
                        else
                        {
                            // The payload is whatever map the sender attached; case 122/123
                            // attaches the showed-entries map.
                            callback.onDeviceListUpdated((Map)message.obj);
                        }
                        Log.d("EasyTetherCoreManager", "onApInfoUpdate notify");
                    }
                    catch (DeadObjectException e)
                    {
                        this.manager.mCallbackMap.remove(entry.getKey());
                        Log.d("EasyTetherCoreManager", "remote process has died, remove callback... ");
                    }
                    catch (Exception remoteException)
                    {
                        Log.d("EasyTetherCoreManager", "remote exception " + remoteException);
                    }
                }
                return;
            }
            case 115:
            {
                if (this.manager.isSecureSpaceActive())
                {
                    Log.d("EasyTetherCoreManager", "MSG_CALLBACK_ONAPCONNECTFAIL: not support secure space.");
                    return;
                }
                final Set<Map.Entry> entries = (Set<Map.Entry>)this.manager.mCallbackMap.entrySet();
                Iterator i = entries.iterator();
                while (i.hasNext())
                {
                    Map.Entry entry = (Map.Entry)i.next();
                    try
                    {
                        callback = (IEasyTetherCallback)entry.getValue();
                        // The payload is the removed device's id; for messages posted by case
                        // 122/123 it is the device that failed to connect.
                        callback.onDeviceRemoved((String)message.obj);
                        Log.d("EasyTetherCoreManager", "onApConnectFail notify");
                    }
                    catch (DeadObjectException e)
                    {
                        this.manager.mCallbackMap.remove(entry.getKey());
                        Log.d("EasyTetherCoreManager", "remote process has died, remove callback... ");
                    }
                    catch (Exception remoteException)
                    {
                        Log.d("EasyTetherCoreManager", "remote exception " + remoteException);
                    }
                }
                return;
            }
            case 116:
            {
                if (this.manager.isSecureSpaceActive())
                {
                    Log.d("EasyTetherCoreManager", "MSG_CALLBACK_ONAPSUPPORTAUTOCONNECT: not support secure space.");
                    return;
                }
                final Set<Map.Entry> entries = (Set<Map.Entry>)this.manager.mCallbackMap.entrySet();
                Iterator i = entries.iterator();
                while (i.hasNext())
                {
                    Map.Entry entry = (Map.Entry)i.next();
                    try
                    {
                        callback = (IEasyTetherCallback)entry.getValue();
                        // arg1 is passed through to the callback unchanged.
                        callback.onHotspotEntryChanged((EasyTetherHotspotEntry)message.obj, message.arg1);
                        Log.d("EasyTetherCoreManager", "onApSupport auto connect notify");
                    }
                    catch (DeadObjectException e)
                    {
                        this.manager.mCallbackMap.remove(entry.getKey());
                        Log.d("EasyTetherCoreManager", "remote process has died, remove callback... ");
                    }
                    catch (Exception remoteException)
                    {
                        Log.d("EasyTetherCoreManager", "remote exception " + remoteException);
                    }
                }
                return;
            }
            case 108:
            {
                // Shows the connect status for the device id in the payload through the manager's
                // static helper.
                EasyTetherCoreManager.showStatusBarConnectStatic(this.manager, (String)message.obj);
                return;
            }
            case 136:
            {
                // Reconnects the framework manager's current active device over cellular. Unlike
                // 130 and 133, this leaves the retry and reconnecting flags as they are.
                this.manager.mFrameworkManager.connectHotspotForEasyTether2(this.manager.mFrameworkManager.getActiveDeviceId(), EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR);
                return;
            }
            // The three database cases (141 to 143) are silently dropped while the remote service
            // is null or unavailable. They break instead of return, with the same effect.
            case 143:
            {
                if ((this.manager.mRemoteDataBaseService != null) && (this.manager.mRemoteDataBaseService.isAvailable()))
                {
                    this.manager.mRemoteDataBaseService.clearRecord((String)message.obj);
                }
                break;
            }
            case 142:
            {
                if ((this.manager.mRemoteDataBaseService != null) && (this.manager.mRemoteDataBaseService.isAvailable()))
                {
                    this.manager.mRemoteDataBaseService.notifyRecordChanged((String)message.obj, "public_ap_info");
                }
                break;
            }
            case 141:
            {
                if ((this.manager.mRemoteDataBaseService != null) && (this.manager.mRemoteDataBaseService.isAvailable()))
                {
                    this.manager.mRemoteDataBaseService.saveRecord("public_ap_info", (String)message.obj);
                }
                break;
            }
            case 120:
            {
                // Persists a running count of status bar timeouts, then forgets which device the
                // status bar was for.
                EasyTetherUtils.saveStatusBarTimeoutCount(EasyTetherCoreManager.getContext(this.manager), EasyTetherUtils.getStatusBarTimeoutCount(EasyTetherCoreManager.getContext(this.manager)) + 1);
                // The count is read again after saving, so the log shows the value just stored.
                Log.d("EasyTetherCoreManager", "StatusBarTimeoutCount: " + EasyTetherUtils.getStatusBarTimeoutCount(EasyTetherCoreManager.getContext(this.manager)) + " deviceId " + EasyTetherCoreManager.getStatusBarDeviceId(this.manager));
                EasyTetherCoreManager.setStatusBarDeviceId(this.manager, null);
                return;
            }
            case 118:
            {
                // With a device id, only that device is handled: auto-connect if it is registered
                // for that, otherwise a detect connect.
                if (message.obj != null)
                {
                    // The car flag selects which kind of request shouldHandleRequest checks; a
                    // refusal returns before anything is logged.
                    boolValue = this.manager.mFrameworkManager.isCarDevice((String)message.obj);
                    if (!EasyTetherCoreManager.shouldHandleRequest(this.manager, boolValue))
                    {
                        return;
                    }
                    Log.d("EasyTetherCoreManager", "handle recv request " + (boolValue ? "car" : "phone") + " network msg.");
                    // The device must already be shown or tethered; anything else is ignored.
                    if ((EasyTetherCoreManager.getShowedEntries(this.manager).containsKey((String)message.obj)) || (this.manager.mFrameworkManager.isDeviceTethered((String)message.obj)))
                    {
                        if (this.manager.mAutoConnectDevices.containsKey((String)message.obj))
                        {
                            // checkAutoConnect gets the display name from the device's showed
                            // entry, together with the device id.
                            EasyTetherCoreManager.checkAutoConnect(this.manager, ((EasyTetherHotspotEntry)EasyTetherCoreManager.getShowedEntries(this.manager).get((String)message.obj)).getDeviceName(), (String)message.obj);
                        }
                        else
                        {
                            this.manager.mFrameworkManager.connectForDetect((String)message.obj);
                        }
                    }
                    return;
                }
                // Without a device id, car listeners take priority, but only on non-international
                // builds and when car requests are accepted. The phone tether devices are used
                // only if that branch does not run.
                if ((!this.manager.mFrameworkManager.getDeviceListeners().isEmpty()) && (!Build.IS_INTERNATIONAL_BUILD) && (EasyTetherCoreManager.shouldHandleRequest(this.manager, true)))
                {
                    CopyOnWriteArrayList deviceListeners = this.manager.mFrameworkManager.getDeviceListeners();
                    Iterator i = deviceListeners.iterator();
                    while (i.hasNext())
                    {
                        // Each listener element is a device id string; ids with no showed entry
                        // are skipped without any action.
                        str2 = (String)i.next();
                        Log.d("EasyTetherCoreManager", "handle recv request car network msg.");
                        if (EasyTetherCoreManager.getShowedEntries(this.manager).containsKey(str2))
                        {
                            if (this.manager.mAutoConnectDevices.containsKey(str2))
                            {
                                EasyTetherCoreManager.checkAutoConnect(this.manager, ((EasyTetherHotspotEntry)EasyTetherCoreManager.getShowedEntries(this.manager).get(str2)).getDeviceName(), str2);
                            }
                            else
                            {
                                this.manager.mFrameworkManager.connectForDetect(str2);
                            }
                        }
                    }
                    return;
                }
                // shouldHandleRequest(false) is asked again for every tether device, not once
                // before the loop, and a false answer skips that device without logging. An empty
                // device map means nothing happens.
                deviceEntries = (Set<Map.Entry>)this.manager.mFrameworkManager.getTetherDevices().entrySet();
                Iterator i = deviceEntries.iterator();
                while (i.hasNext())
                {
                    Map.Entry entry = (Map.Entry)i.next();
                    if (!EasyTetherCoreManager.shouldHandleRequest(this.manager, false))
                    {
                        continue;
                    }
                    Log.d("EasyTetherCoreManager", "handle recv request phone network msg.");
                    this.manager.mFrameworkManager.connectForDetect((String)entry.getKey());
                }
                return;
            }
            case 137:
            {
                // The payload is the id of the auto-connect candidate. A null or empty
                // mPhoneCarDeviceID lets any device through the first check.
                o = (String)message.obj;
                // While one car is being connected, auto-connect requests for any other device are
                // refused.
                if ((!TextUtils.isEmpty(this.manager.mPhoneCarDeviceID)) && (!TextUtils.equals(this.manager.mPhoneCarDeviceID, (String)o)))
                {
                    Log.e("EasyTetherCoreManager", "current is connecting a car, refuse auto connect to another");
                    return;
                }
                // Auto-connect needs Wi-Fi disconnected, nothing else connecting, and the device
                // still in the hotspot entries.
                if ((!this.manager.isWifiConnected()) && (this.manager.getConnectingDeviceName() == null) && (EasyTetherCoreManager.getHotspotEntries(this.manager).get((String)o) != null))
                {
                    // It is skipped while already tethering or while a P2P link is up.
                    if ((this.manager.mFrameworkManager != null) && (!this.manager.mFrameworkManager.isTethering()) && (!this.manager.mP2pConnected))
                    {
                        // Connecting with the automatic method is what case 101 later tests to
                        // decide whether to drop the link at screen off.
                        this.manager.mFrameworkManager.connectHotspotForEasyTether2((String)o, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC);
                    }
                    return;
                }
                Log.d("EasyTetherCoreManager", "current wifi is connecting or connected or device offline, ignore auto connect");
                return;
            }
            case 121:
            {
                // Starts a Wi-Fi scan for the device id in the payload and passes arg1 through
                // unchanged.
                EasyTetherCoreManager.startWifiScanStatic(this.manager, (String)message.obj, message.arg1);
                return;
            }
            case 125:
            {
                // On a tablet, a success that arrives during a retry only clears the retry flag
                // and shows nothing.
                if ((this.manager.mFrameworkManager.isRetryingState()) && (EasyTetherUtils.isTablet()))
                {
                    // The retry flag is cleared only on tablets here; on other devices a success
                    // during a retry goes on to the status bar message and leaves the flag set.
                    this.manager.mFrameworkManager.setRetrying(false);
                    return;
                }
                DeviceIconMessage iconMessage = (DeviceIconMessage)message.obj;
                if (!this.manager.isCirculateWorldActivityShowing())
                {
                    // The device name is wrapped in double quotes before it is put into the
                    // message.
                    String showMessage = EasyTetherCoreManager.getContext(this.manager).getString(this.manager.getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC && (EasyTetherUtils.isTablet()) ? R.string.easy_tether_statusbar_auto_connected_title_v2 : R.string.easy_tether_statusbar_dialog_connected_title, "\"" + iconMessage.deviceName + "\"");
                    this.manager.showStatusBarMessage(showMessage, false);
                }
                // The icon visibility is updated even when the status bar text was skipped because
                // the circulate-world activity is showing.
                this.manager.setIconVisibility(iconMessage);
                if (EasyTetherUtils.isTablet())
                {
                    // On tablets a successful connect cancels any pending 138 reconnect.
                    this.manager.mHandler.removeMessages(138);
                }
                return;
            }
            case 126:
            {
                if (!this.manager.isCirculateWorldActivityShowing())
                {
                    String showMessage = EasyTetherCoreManager.getContext(this.manager).getString(R.string.celluar_tether_disconect_title);
                    this.manager.showStatusBarMessage(showMessage, false);
                }
                // Same pattern as case 125: the disconnect text is skipped while that activity is
                // showing, but the icon is still updated.
                this.manager.setIconVisibility((DeviceIconMessage)message.obj);
                return;
            }
            case 117:
            {
                // With backend master on but the service state 0, the corp network state is forced
                // to 1 and auto-connect is turned off. This write happens before the reads below,
                // so they see it.
                if ((EasyTetherCoreManager.isBackendMaster(this.manager)) && (Settings.Secure.getInt(EasyTetherCoreManager.getContext(this.manager).getContentResolver(), "pref_key_connectivity_service_state", 0) == 0))
                {
                    // Writing 1 here makes the corp network read below return 1, so on this path
                    // backend tether ends true while backend master ends false.
                    Settings.Secure.putInt(EasyTetherCoreManager.getContext(this.manager).getContentResolver(), "pref_key_connectivity_corp_network_state", 1);
                    EasyTetherUtils.sendAutoConnectState(EasyTetherCoreManager.getContext(this.manager), false);
                }
                // Backend master is true only when the service state reads exactly 1; an unset
                // value reads as 0, and it and any other number make it false.
                EasyTetherCoreManager.setBackendMasterSetting(this.manager, Settings.Secure.getInt(EasyTetherCoreManager.getContext(this.manager).getContentResolver(), "pref_key_connectivity_service_state", 0) == 1);
                // verboseLoggingEnabled starts true and turns false only when the corp network
                // state is not 1, its default when unset. It then becomes the backend tether
                // setting.
                if (Settings.Secure.getInt(EasyTetherCoreManager.getContext(this.manager).getContentResolver(), "pref_key_connectivity_corp_network_state", 1) != 1)
                {
                    verboseLoggingEnabled = false;
                }
                EasyTetherCoreManager.setBackendTetherSetting(this.manager, verboseLoggingEnabled);
                Log.d("EasyTetherCoreManager", "mPerfKeyBackendTetherSetting " + EasyTetherCoreManager.isBackendTether(this.manager) + " mPerfKeyBackendMasterSetting " + EasyTetherCoreManager.isBackendMaster(this.manager));
                // Once backend master is off the database service is dropped, which turns cases
                // 141 to 143 into no-ops.
                if (!EasyTetherCoreManager.isBackendMaster(this.manager))
                {
                    this.manager.mRemoteDataBaseService = null;
                }
                if (EasyTetherUtils.isTablet())
                {
                    // On tablets the framework manager is also told that the local settings
                    // changed.
                    this.manager.mFrameworkManager.onLocalStateChange();
                    Log.d("EasyTetherCoreManager", "onLocalStateChange ");
                }
                return;
            }
            case 111:
            {
                this.manager.mFrameworkManager.updateServiceInfo2(message.obj);
                return;
            }
            case 138:
            {
                // On tablets the reconnect is skipped while a detect request is pending; elsewhere
                // it always proceeds.
                if ((!EasyTetherUtils.isTablet()) || (!this.manager.mFrameworkManager.isDetectRequested()))
                {
                    if (!this.manager.isWifiConnected())
                    {
                        // The payload must be a ForgetDeviceTask; any other type fails the cast.
                        task = (ForgetDeviceTask)message.obj;
                        // The task's value is used as the device name and its key as the device
                        // id.
                        EasyTetherCoreManager.checkAutoConnect(this.manager, task.value, task.key);
                    }
                    else
                    {
                        Log.d("EasyTetherCoreManager", "current wifi is connected, ignore reconnect event ");
                    }
                }
                return;
            }
            case 144:
            {
                // Only non-tablets act here, and only for car devices.
                if ((this.manager.mFrameworkManager != null) && (EasyTetherUtils.isNotTablet()))
                {
                    // Only a car device gets the disconnect request; phones are ignored even on
                    // non-tablets.
                    boolValue = this.manager.mFrameworkManager.isCarDevice((String)message.obj);
                    if (boolValue)
                    {
                        // Connect info is reset before the disconnect request is issued.
                        this.manager.resetConnectInfo();
                        this.manager.mFrameworkManager.connectHotspotForEasyTether2((String)message.obj, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_DISCONNECT_NETWORK);
                    }
                }
                return;
            }
            case 139:
            {
                if (this.manager.getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG)
                {
                    // Only dialog connections toast here, and this toast passes true as the last
                    // argument, whereas case 131 passes false.
                    EasyTetherCoreManager.showStatusBarToastStatic(this.manager, EasyTetherCoreManager.getContext(this.manager).getString(R.string.easy_tether_statusbar_connect_fail_title), EasyTetherCoreManager.getInvalidRssi(), true);
                }
                return;
            }
            case 119:
            {
                // Clears the previous pending connect and drops any other queued 119, so only this
                // request starts.
                EasyTetherCoreManager.setPendingConnectInfo(this.manager, null);
                // This removes from this handler's own queue, while other cases post to and remove
                // from manager.mHandler.
                removeMessages(119);
                this.manager.startConnectAp((ConnectRequest)message.obj);
                return;
            }
            case 140:
            {
                // Shows the payload string as a toast through the manager.
                this.manager.showToast((String)message.obj);
                return;
            }
            case 145:
            {
                EasyTetherCoreManager.unbindWifiInfoServiceStatic(this.manager);
                return;
            }
        }
        // Unknown message codes are ignored.
        return;
    }

    /**
     * Called by the looper for each message. A throw in the middle of a case leaves the steps that
     * already ran in place. For example, 122/123 can re-show an entry and then fail before the
     * wake lock is released.
     */
    @Override
    public void handleMessage(Message message)
    {
        // Catches every exception so one bad message cannot escape to the looper and take down its
        // thread.
        try
        {
            handleInternalMessage(message);
        }
        catch (Exception e)
        {
            // The failure goes to both the stack trace output and the log, tagged with the
            // manager's log tag.
            e.printStackTrace();
            Log.e("EasyTetherCoreManager", "handler failed: " + e);
        }
    }
}
