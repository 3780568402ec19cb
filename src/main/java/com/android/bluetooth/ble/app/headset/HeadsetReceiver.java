/*
 * Routes system and app broadcasts about headsets to a headset service and changes that service's
 * shared state. When the service reports its plugin mode as enabled, it acts only on the adapter
 * turning off (unbind the plugin, stop the service). Otherwise it needs the cloud-data switch on
 * and a non-null context and intent. It then runs two separate if/else-if chains on the action, so
 * one action can match a branch in each chain. The state it touches lives on the service: the
 * pre-wear-state map, the anti-lost state map, the device lists, the work handler's message queue
 * and the LE audio controller and manager. Any exception thrown while handling is caught and
 * logged.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import app.bluetooth.util.AudioDeviceUtils;
import deviceform.DeviceFormHelper;
import storage.CloudSwitchUtils;
import storage.SharedPrefsUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Registered receiver bound to one BluetoothHeadsetService; it keeps no state of its own and
 * reaches everything through that service, its static accessors and its static instance.
 */
public class HeadsetReceiver extends BroadcastReceiver {
    /**
     * The service this receiver acts on. Some calls use the static
     * BluetoothHeadsetService.mBluetoothHeadsetService instead, so both must be set for every
     * branch to run.
     */
    final BluetoothHeadsetService mService;

    public HeadsetReceiver(BluetoothHeadsetService service) {
        this.mService = service;
    }

    /**
     * Handles one broadcast on the main thread. Work is either done directly or posted as numbered
     * messages to the service's work handler, and nothing is returned to the sender.
     */
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // The outer try covers the whole dispatch: an exception in any branch, such as
        // dereferencing a missing device extra, stops that broadcast and is logged at the bottom.
        try {
            if (!this.mService.isPluginServiceEnabled()) {
                // This check reads the static service instance, not mService, and turns the
                // receiver into a no-op when cloud data is off.
                if (!CloudSwitchUtils.isCloudDataEnabled(BluetoothHeadsetService.mBluetoothHeadsetService)) {
                    return;
                }
                if (context == null || intent == null) {
                    return;
                }
                // The device extra may be absent. Some branches test it for null, while others
                // call getAddress on it directly and end up in the catch block.
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                String action = intent.getAction();
                Log.d("BluetoothHeadsetService", "headset receviver " + action);
                // The "disconnect" string is passed on as the command. The device comes from the
                // "btData" bundle, not the top-level extra, and without that bundle the broadcast
                // is ignored.
                if ("com.android.bluetooth.headset.notification".equals(action)) {
                    String command = intent.getStringExtra("disconnect");
                    Bundle advBundle = intent.getBundleExtra("btData");
                    if (advBundle != null) {
                        BluetoothDevice comDevice = (BluetoothDevice) advBundle.get("Device");
                        BluetoothHeadsetService.onDeviceStateChange(this.mService, command, comDevice);
                    }
                } else if ("com.android.bluetooth.headset.click.detail_notification".equals(action) || "com.android.bluetooth.headset.click.antilost_notification".equals(action)) {
                    // Copying the incoming intent keeps all its extras, including the device, so
                    // the settings screen receives the same data the notification carried.
                    Intent headsetsettingsIntent = new Intent(intent);
                    // Making the "HeadsetPluginDefault" tag loggable
                    // at verbose forces the plugin settings activity even when checkQigsawSettings
                    // returns false.
                    if (this.mService.isQigsawPluginSupported(device) || Log.isLoggable("HeadsetPluginDefault", Log.VERBOSE)) {
                        // The plugin settings activity is chosen when the service's plugin check
                        // accepts the device or the logging override is on. Otherwise the regular
                        // headset settings activity is chosen.
                        headsetsettingsIntent.setAction("miui.bluetooth.action.HEADSET_SETTINGS_PLUGIN");
                        headsetsettingsIntent.setClassName("com.android.settings", "com.android.settings.bluetooth.MiuiHeadsetActivityPlugin");
                    } else {
                        headsetsettingsIntent.setAction("miui.bluetooth.action.HEADSET_SETTINGS");
                        headsetsettingsIntent.setClassName("com.android.settings", "com.android.settings.bluetooth.MiuiHeadsetActivity");
                    }
                    headsetsettingsIntent.addCategory("android.intent.category.DEFAULT");
                    // In embedded-settings mode the target intent is wrapped in a deep-link
                    // intent. It carries the same extras plus the target's URI form (flag 1 is the
                    // intent scheme), and uses CLEAR_TOP rather than CLEAR_TASK. NEW_TASK is
                    // needed on both paths because a receiver context is not an activity.
                    if (DeviceFormHelper.isEmbeddedSettingsEnabled(context)) {
                        Intent embedIntent = new Intent("android.settings.SETTINGS_EMBED_DEEP_LINK_ACTIVITY");
                        embedIntent.replaceExtras(headsetsettingsIntent);
                        embedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        embedIntent.putExtra("android.provider.extra.SETTINGS_EMBEDDED_DEEP_LINK_INTENT_URI", headsetsettingsIntent.toUri(1));
                        context.startActivity(embedIntent);
                    } else {
                        headsetsettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(headsetsettingsIntent);
                    }
                } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action) || "android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED".equals(action)) {
                    // The saved-device check uses the classic counterpart of a possibly LE
                    // address. Location handling only runs for saved devices.
                    if (BluetoothHeadsetService.isDeviceSavedOf(this.mService, this.mService.getEdrDeviceByLeDevice(device))) {
                        com.android.bluetooth.ble.app.headset.plugin.LocationInternalUtil.handleAclDisconnected(device, BluetoothHeadsetService.mBluetoothHeadsetService);
                    }
                } else if ("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action)) {
                    // The default -1 matches neither 0, 1 nor 2. A broadcast without a state then
                    // only logs and reaches handleLeaChanged with -1.
                    int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                    // Resolves the group's master device from the reported device and its device
                    // id. The wear-state map and connect manager are keyed by this master, not by
                    // the reported device.
                    BluetoothDevice leaDevice = AudioDeviceUtils.getMasterDevice(BluetoothHeadsetService.mBluetoothHeadsetService, device, this.mService.getDeviceIdByAddress(device.getAddress()));
                    Log.d("BluetoothHeadsetService", "ACTION_LE_AUDIO state: " + state + ", leaDevice: " + leaDevice);
                    if (leaDevice != null && BluetoothHeadsetService.getPreWearStateList(this.mService) != null) {
                        Log.d("BluetoothHeadsetService", "ACTION_LE_AUDIO mPreWearStateList: " + BluetoothHeadsetService.getPreWearStateList(this.mService));
                        // CONNECTING (1) always resets the entry to 0, while CONNECTED (2) adds 0
                        // only when there is no entry yet. For example, an earbud connecting after
                        // its partner leaves the existing wear state untouched.
                        if ((state == 2 && !BluetoothHeadsetService.getPreWearStateList(this.mService).containsKey(leaDevice)) || state == 1) {
                            BluetoothHeadsetService.getPreWearStateList(this.mService).put(leaDevice, 0);
                        }
                    }
                    if (state == 0) {
                        // Hide the battery indicator only when no LE audio device is active any more
                        boolean batteryBroadcast = true;
                        if (BluetoothHeadsetService.getLeAudioController(this.mService) != null) {
                            // Stops at the first non-null active LE audio device and clears the
                            // flag. An empty list or a list holding only nulls keeps the flag
                            // true.
                            Iterator it = BluetoothHeadsetService.getLeAudioController(this.mService).getActiveDevices().iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    BluetoothDevice d2 = (BluetoothDevice) it.next();
                                    if (d2 != null) {
                                        batteryBroadcast = false;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            Log.d("BluetoothHeadsetService", "batteryBroadcast " + batteryBroadcast);
                        }
                        if (batteryBroadcast) {
                            // Tells every user that the hands-free battery indicator should be
                            // hidden, with level -1. It is skipped when the static service
                            // instance is not set.
                            Intent batteryIntent = new Intent("android.intent.action.BLUETOOTH_HANDSFREE_BATTERY_CHANGED");
                            batteryIntent.putExtra("android.intent.extra.show_bluetooth_handsfree_battery", false);
                            batteryIntent.putExtra("android.intent.extra.bluetooth_handsfree_battery_level", -1);
                            if (BluetoothHeadsetService.mBluetoothHeadsetService != null) {
                                BluetoothHeadsetService.mBluetoothHeadsetService.sendBroadcastAsUser(batteryIntent, UserHandle.ALL);
                            }
                        }
                        this.mService.checkAntiLostNotification(device);
                        if (leaDevice != null && BluetoothHeadsetService.getPreWearStateList(this.mService) != null && BluetoothHeadsetService.getPreWearStateList(this.mService).containsKey(leaDevice)) {
                            // The entry survives when the other member of the pair is still
                            // connected, so a single earbud dropping does not reset the shared
                            // wear state.
                            if (!this.mService.isLeaConnected(device, false)) {
                                BluetoothHeadsetService.getPreWearStateList(this.mService).remove(leaDevice);
                            } else {
                                Log.d("BluetoothHeadsetService", "ACTION_LE_AUDIO: The other earphone is also connected.");
                            }
                        }
                        // Runs on every disconnect even when leaDevice is null; the callee must
                        // accept null.
                        BluetoothHeadsetService.onRemoveConnectManager(this.mService, leaDevice);
                    } else if (state == 2 && leaDevice != null) {
                        BluetoothHeadsetService.onAddConnectManager(this.mService, leaDevice, 0, 0);
                    }
                    if (BluetoothHeadsetService.mMiuiBluetoothNotification != null) {
                        BluetoothHeadsetService.mMiuiBluetoothNotification.handleLeaChanged(leaDevice, state);
                    }
                } else if ("com.android.bluetooth.headset.cancel.antilost".equals(action)) {
                    // The "cancleID" extra is only logged. It defaults to the service's next
                    // notification id and plays no part in which state is cancelled.
                    Log.d("BluetoothHeadsetService", "user cancled anti_lost notify id is:" + intent.getIntExtra("cancleID", BluetoothHeadsetService.getNextNotificationId(this.mService)));
                    if (this.mService.mDeviceStateMap != null) {
                        // Looks up the anti-lost state by the top-level device extra. A device
                        // with no entry is logged and left alone.
                        AntiLostState deviceState = (AntiLostState) this.mService.mDeviceStateMap.get(device);
                        if (deviceState == null) {
                            Log.d("BluetoothHeadsetService", "deviceState is null");
                        } else {
                            deviceState.cancelAntiLost();
                        }
                    }
                } else if ("android.bluetooth.action.ACTION_LE_AUDIO_LEADDEVICE_CONNECTION_EVENT".equals(action)) {
                    int state2 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                    if (state2 == 0) {
                        // On a lead-device disconnect, if the resolved group member is still among
                        // the active LE audio devices, the audio HAL wear state is reset by
                        // writing -1.
                        BluetoothDevice leaDevice2 = BluetoothHeadsetService.lookupLeAudioMember(this.mService, device);
                        List<BluetoothDevice> mLeaDevicelist = BluetoothHeadsetService.getLeAudioController(this.mService).getActiveDevices();
                        Log.d("BluetoothHeadsetService", "The device is still an active device:" + mLeaDevicelist.contains(leaDevice2));
                        if (mLeaDevicelist.contains(leaDevice2)) {
                            BluetoothHeadsetService.getAudioManager(this.mService).setParameters("leaudio_wear_state=-1");
                        }
                    }
                }

                // Second dispatch pass; LE audio connection changes are handled here again
                if ("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action)) {
                    // The same intent goes first to the AT-command handler and then to the vendor
                    // event handler, in that order.
                    BluetoothHeadsetService.onHfpAtCommand(this.mService, intent);
                    BluetoothHeadsetService.onXiaomiVendorEvent(this.mService, intent);
                } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                    String newDeviceName = intent.getStringExtra("android.bluetooth.device.extra.NAME");
                    // A name extra marked as fake ends handling before any state changes. Nothing
                    // later in this method runs for that broadcast.
                    if (newDeviceName != null && "fake_hfp_broadcast".equals(newDeviceName)) {
                        Log.d("BluetoothHeadsetService", "Fake hfp connection state broadcast,return");
                        return;
                    }
                    // The default 0 is STATE_DISCONNECTED, so an HFP broadcast with no state extra
                    // is handled as a disconnect.
                    int hfpstate = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    // MODE_MULTI_PROCESS rereads the file so values
                    // written by another process are seen.
                    SharedPreferences cache = this.mService.getSharedPreferences("DeviceIdCached", Context.MODE_MULTI_PROCESS);
                    // The key is "anti_lost" plus the classic address. Only the stored value "1"
                    // enables the anti-lost path, and a missing key yields "" and fails that test.
                    String antiLostKey = cache.getString("anti_lost" + this.mService.getEdrDeviceByLeDevice(device).getAddress(), "");
                    // Anti-lost fires only when all of these hold: the HFP link drops for a known
                    // device, the work handler still has a pending message 117, the static service
                    // exists, and the device opted in.
                    if (hfpstate == 0 && device != null && BluetoothHeadsetService.getWorkHandler(this.mService) != null && BluetoothHeadsetService.getWorkHandler(this.mService).hasMessages(117) && BluetoothHeadsetService.mBluetoothHeadsetService != null && "1".equals(antiLostKey)) {
                        // Shows the notification unless the device supports LE audio and is still
                        // connected over BLE. In that case the link has moved rather than dropped.
                        if (!this.mService.ifDeviceSupportLeAudio(device) || !this.mService.checkMmaConnectedOverBle(device)) {
                            // The pending 117 message and the device's delayed entry are removed
                            // first, so the notification is not raised a second time from the
                            // queue.
                            BluetoothHeadsetService.getWorkHandler(this.mService).removeMessages(117);
                            this.mService.removeDelayMessage(device);
                            Log.d("BluetoothHeadsetService", "headset is fit anti-lost & disconnect, show anti-lost notification." + System.currentTimeMillis());
                            AntiLostNotification.showAntiLostNotification(BluetoothHeadsetService.mBluetoothHeadsetService, device, this.mService.getNotificationId(device));
                            if (this.mService.mDeviceStateMap != null) {
                                // Removing the anti-lost state here means a later cancel broadcast
                                // for this device finds null and only logs.
                                this.mService.mDeviceStateMap.remove(device);
                            }
                        } else {
                            Log.d("BluetoothHeadsetService", "le audio connected,no need clear UI status");
                        }
                    }
                    Log.d("BluetoothHeadsetService", "ACTION_CONNECTION_STATE_CHANGED mPreWearStateList = " + BluetoothHeadsetService.getPreWearStateList(this.mService));
                    // Same rule as the LE audio branch, keyed by the HFP device itself: CONNECTING
                    // resets to 0, and CONNECTED adds 0 only if absent.
                    if (BluetoothHeadsetService.getPreWearStateList(this.mService) != null && ((hfpstate == 2 && !BluetoothHeadsetService.getPreWearStateList(this.mService).containsKey(device)) || hfpstate == 1)) {
                        BluetoothHeadsetService.getPreWearStateList(this.mService).put(device, 0);
                    }
                    if (hfpstate == 0) {
                        this.mService.checkAntiLostNotification(device);
                        if (device != null && BluetoothHeadsetService.getPreWearStateList(this.mService) != null && BluetoothHeadsetService.getPreWearStateList(this.mService).containsKey(device)) {
                            // Unlike the LE audio branch, the entry is dropped on any HFP
                            // disconnect, with no check for a partner earbud.
                            BluetoothHeadsetService.getPreWearStateList(this.mService).remove(device);
                        }
                    }
                    if (hfpstate == 0 && BluetoothHeadsetService.getWorkHandler(this.mService) != null) {
                        // The handler is told of the disconnect before its cached state for that
                        // address is refreshed.
                        BluetoothHeadsetService.getWorkHandler(this.mService).onDeviceDisconnected(device);
                        BluetoothHeadsetService.getWorkHandler(this.mService).refreshDeviceState(device.getAddress());
                    }
                    if (LeAudioManager.isBapUnicastEnabled(this.mService) && BluetoothHeadsetService.getLeAudioController(this.mService) != null) {
                        // With BAP unicast on, the LE audio controller sees every HFP state change
                        // together with the current headset proxy.
                        BluetoothHeadsetService.getLeAudioController(this.mService).onHfpClosed(device, hfpstate, BluetoothHeadsetService.getHeadsetProxy());
                    }
                    // The service's generic connection handler runs after the local maps and
                    // handler state above have been updated.
                    BluetoothHeadsetService.onConnectionStateChange(this.mService, device, hfpstate);
                    if (BluetoothHeadsetService.mMiuiBluetoothNotification != null) {
                        BluetoothHeadsetService.mMiuiBluetoothNotification.handleHfpChangedForLea(device, hfpstate);
                    }
                } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                    // The default Integer.MIN_VALUE never equals a bond state, so a missing extra
                    // does nothing. Only BOND_NONE is handled.
                    int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
                    Log.d("BluetoothHeadsetService", "bond state changed: " + bondState);
                    if (bondState == BluetoothDevice.BOND_NONE) {
                        // Both the broadcast and the device's live bond state must read BOND_NONE
                        // before the detail notification is cancelled and the classic device is
                        // removed from the list.
                        if (device != null && device.getBondState() == BluetoothDevice.BOND_NONE && BluetoothHeadsetService.isDeviceSavedOf(this.mService, this.mService.getEdrDeviceByLeDevice(device))) {
                            DetailInfoNotification.cancelDetailNotification(BluetoothHeadsetService.mBluetoothHeadsetService, this.mService.getEdrDeviceByLeDevice(device));
                            if (this.mService.mDeviceList != null) {
                                this.mService.mDeviceList.remove(this.mService.getEdrDeviceByLeDevice(device));
                            }
                        }
                        // For saved devices, the anti-lost notification for this device's id is
                        // cancelled and its state dropped, so no stale alert outlives the bond.
                        if (device != null && BluetoothHeadsetService.isDeviceSavedOf(this.mService, this.mService.getEdrDeviceByLeDevice(device)) && this.mService.mDeviceStateMap != null && BluetoothHeadsetService.mBluetoothHeadsetService != null) {
                            AntiLostNotification.cancelNotification(BluetoothHeadsetService.mBluetoothHeadsetService, this.mService.getNotificationId(device));
                            this.mService.mDeviceStateMap.remove(device);
                        }
                        // Clears any pending message 117 and the device's delayed entry, which the
                        // anti-lost path above would otherwise act on.
                        if (device != null && BluetoothHeadsetService.getWorkHandler(this.mService) != null && BluetoothHeadsetService.getWorkHandler(this.mService).hasMessages(117)) {
                            BluetoothHeadsetService.getWorkHandler(this.mService).removeMessages(117);
                            this.mService.removeDelayMessage(device);
                        }
                        // Message 100 is sent on every unbond, whatever the device or the checks
                        // above.
                        BluetoothHeadsetService.getWorkHandler(this.mService).sendMessage(BluetoothHeadsetService.getWorkHandler(this.mService).obtainMessage(100));
                        if (device != null && this.mService.mConnectedDevices != null && this.mService.mConnectedDevices.size() != 0 && this.mService.mConnectedDevices.contains(device)) {
                            this.mService.mConnectedDevices.remove(device);
                        }
                        if (device != null && BluetoothHeadsetService.getWorkHandler(this.mService) != null) {
                            BluetoothDevice routedDevice = this.mService.getRoutedDevice(device);
                            // Only when the service's routing for this device points back to the
                            // device itself is message 112 posted, carrying that device.
                            if (device.equals(routedDevice)) {
                                BluetoothHeadsetService.getWorkHandler(this.mService).sendMessage(BluetoothHeadsetService.getWorkHandler(this.mService).obtainMessage(112, routedDevice));
                            }
                        }
                        // Drops any pending message 102, which the adapter branch below logs as a
                        // connect message.
                        if (BluetoothHeadsetService.getWorkHandler(this.mService).hasMessages(102)) {
                            BluetoothHeadsetService.getWorkHandler(this.mService).removeMessages(102);
                        }
                        // These run for every unbond, including a null device, after the local
                        // lists have been cleaned.
                        BluetoothHeadsetService.onRemoveBleMmaDevice(this.mService, device);
                        if (BluetoothHeadsetService.getLeAudioController(this.mService) != null) {
                            BluetoothHeadsetService.getLeAudioController(this.mService).onBondStateChanged(bondState, device);
                        }
                    }
                } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                    // Adapter states follow BluetoothAdapter: 10 is STATE_OFF (the default), 12
                    // STATE_ON and 13 STATE_TURNING_OFF.
                    int btState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10);
                    Log.d("BluetoothHeadsetService", "Bluetooth Adapter state is: " + btState);
                    if (btState == 13 && BluetoothHeadsetService.getWorkHandler(this.mService) != null && BluetoothHeadsetService.getWorkHandler(this.mService).hasMessages(102)) {
                        Log.e("BluetoothHeadsetService", "remove MSG_CONNECT");
                        BluetoothHeadsetService.getWorkHandler(this.mService).removeMessages(102);
                    }
                    // This cleanup runs on every adapter state change, not only when turning off.
                    // It removes all anti-lost notifications, the pending 117 message, the delayed
                    // list, the anti-lost state map and every detail notification.
                    AntiLostNotification.cancelAllNotifications(BluetoothHeadsetService.mBluetoothHeadsetService);
                    if (BluetoothHeadsetService.getWorkHandler(this.mService) != null && BluetoothHeadsetService.getWorkHandler(this.mService).hasMessages(117)) {
                        BluetoothHeadsetService.getWorkHandler(this.mService).removeMessages(117);
                    }
                    BluetoothHeadsetService.getDelayMessageList(this.mService).clear();
                    this.mService.mDeviceStateMap.clear();
                    BluetoothHeadsetService.onRefreshLeAudio(this.mService);
                    DetailInfoNotification.cancelAllDetailNotifications(BluetoothHeadsetService.mBluetoothHeadsetService);
                    // On STATE_ON, profile proxies are re-initialised if any of the A2DP, headset
                    // or LE audio proxies is missing.
                    if (btState == 12 && (BluetoothHeadsetService.getA2dpProxy() == null || BluetoothHeadsetService.getHeadsetProxy() == null || LeAudioManager.getLeAudioProfile() == null)) {
                        BluetoothHeadsetService.initProfileProxiesOf(this.mService);
                    }
                    // With BAP unicast on, the LE audio controller and state manager are created
                    // when the adapter turns on. The state manager is destroyed and cleared when
                    // it turns off, and the controller sees every state.
                    if (LeAudioManager.isBapUnicastEnabled(BluetoothHeadsetService.mBluetoothHeadsetService)) {
                        if (BluetoothHeadsetService.getLeAudioController(this.mService) == null && btState == 12) {
                            BluetoothHeadsetService.setLeAudioController(this.mService, LeAudioManager.getOrCreateInstance(BluetoothHeadsetService.mBluetoothHeadsetService, BluetoothHeadsetService.getWorkHandler(this.mService)));
                            Log.d("BluetoothHeadsetService", "get mMiuiLeAudioManager " + BluetoothHeadsetService.getLeAudioController(this.mService));
                        }
                        if (BluetoothHeadsetService.getLeAudioController(this.mService) != null) {
                            BluetoothHeadsetService.getLeAudioController(this.mService).onAdapterStateChanged(btState);
                        }
                        if (this.mService.mLeAudioDeviceManager == null && btState == 12) {
                            Log.d("BluetoothHeadsetService", "create mMiuiLeAudioStateManger");
                            if (this.mService.mLeAudioDeviceManager == null) {
                                this.mService.mLeAudioDeviceManager = new LeAudioStateManager(BluetoothHeadsetService.mBluetoothHeadsetService, BluetoothHeadsetService.getWorkHandler(this.mService));
                            }
                        } else if (this.mService.mLeAudioDeviceManager != null && btState == 13) {
                            Log.d("BluetoothHeadsetService", "destory mMiuiLeAudioStateManager ");
                            this.mService.mLeAudioDeviceManager.onDestroy();
                            this.mService.mLeAudioDeviceManager = null;
                        }
                    }
                    // Turning off also clears the notification map and any pending LE audio
                    // fetches, even in restricted mode.
                    if (btState == 13) {
                        if (BluetoothHeadsetService.mMiuiBluetoothNotification != null) {
                            BluetoothHeadsetService.mMiuiBluetoothNotification.clearMap();
                        }
                        BluetoothHeadsetService.onClearLeaFetchPending(this.mService);
                    }
                    // A restricted turn-off keeps the service alive. Otherwise the service stops,
                    // the controller is cleared and the static set of BLE devices is emptied.
                    if (btState == 13 && !intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false)) {
                        this.mService.stopSelf();
                        BluetoothHeadsetService.setLeAudioController(this.mService, null);
                        if (LeAudioStateManager.mmaBleDevices != null && LeAudioStateManager.mmaBleDevices.size() != 0) {
                            LeAudioStateManager.mmaBleDevices.clear();
                        }
                    }
                } else if ("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED".equals(action)) {
                    // A null active device means A2DP has no active device, so the stored current
                    // device is cleared to null.
                    if (device == null) {
                        Log.e("BluetoothHeadsetService", "a2dp active device is null");
                        BluetoothHeadsetService.setCurrentDevice(device);
                    } else {
                        if (BluetoothHeadsetService.getA2dpProxy() == null) {
                            BluetoothHeadsetService.initProfileProxiesOf(this.mService);
                        }
                        Log.d("BluetoothHeadsetService", "last active " + BluetoothHeadsetService.getCurrentDevice() + " current active" + device);
                        // On a real change, message 123 is re-armed one second later. Removing it
                        // first keeps only one pending, so three changes within a second yield one
                        // message.
                        if (!device.equals(BluetoothHeadsetService.getCurrentDevice())) {
                            BluetoothHeadsetService.getWorkHandler(this.mService).removeMessages(123);
                            BluetoothHeadsetService.getWorkHandler(this.mService).sendMessageDelayed(BluetoothHeadsetService.getWorkHandler(this.mService).obtainMessage(123), 1000L);
                        }
                        BluetoothHeadsetService.setCurrentDevice(device);
                        BluetoothHeadsetService.getWorkHandler(this.mService).refreshDeviceState(device.getAddress());
                        // Supported devices are configured only once; later activations of an
                        // already configured device skip this step.
                        if (BluetoothHeadsetService.getWorkHandler(this.mService).isSupportedDevice(device.getAddress()) && !BluetoothHeadsetService.getWorkHandler(this.mService).isDeviceConfigured(device)) {
                            BluetoothHeadsetService.getWorkHandler(this.mService).configureDevice(device.getAddress());
                        }
                        // Spatial audio is reset only when the service's active A2DP device
                        // matches this broadcast. The head-tracking schedule uses the device's
                        // gyroscope setting.
                        if (BluetoothHeadsetService.getWorkHandler(this.mService).isSupportedDevice(device.getAddress()) && BluetoothHeadsetService.getPhoneCapability(this.mService).isSpatialAudioSupported()) {
                            BluetoothDevice device2 = this.mService.getActiveA2dpDevice();
                            if (device2 != null && device2.equals(device)) {
                                Log.w("BluetoothHeadsetService", "a2dp active device changed,reset spatial audio!");
                                BluetoothHeadsetService.onScheduleHeadTrack(this.mService, device, BluetoothHeadsetService.checkGyrEnabled(this.mService, device));
                            }
                        }
                        try {
                            int wearState = this.mService.getDeviceWearState(device);
                            // The wear state is prefixed with six zeros, so state 2 becomes
                            // "0000002". A failure is only logged and message 158 is still sent.
                            BluetoothHeadsetService.getWorkHandler(this.mService).updateWearState("000000" + wearState, device);
                        } catch (Exception e) {
                            Log.e("BluetoothHeadsetService", "get device wear state error");
                        }
                        BluetoothHeadsetService.getWorkHandler(this.mService).sendMessage(BluetoothHeadsetService.getWorkHandler(this.mService).obtainMessage(158, device));
                    }
                } else if ("android.intent.action.LOCALE_CHANGED".equals(action)) {
                    // On a locale change, detail notifications are rebuilt. They are told whether
                    // the device is connected over BLE.
                    DetailInfoNotification.onLocaleChanged(BluetoothHeadsetService.mBluetoothHeadsetService, this.mService.checkMmaConnectedOverBle(device));
                } else if (DetailInfoNotification.cancelAction.equals(action)) {
                    // The detail notification's cancel action drops the cached battery levels for
                    // the device.
                    DetailInfoNotification.removeBatteryLevels(device);
                } else if ("com.xiaomi.bluetooth.headset.group_device_found".equals(action)) {
                    BluetoothDevice deviceSecond = (BluetoothDevice) intent.getParcelableExtra("LEA1");
                    BluetoothDevice deviceThird = (BluetoothDevice) intent.getParcelableExtra("LEA2");
                    Log.d("BluetoothHeadsetService", "put csipDevice " + deviceSecond + " " + deviceThird);
                    // The group is linked only for two distinct, non-null members.
                    if (deviceSecond != null && deviceThird != null && !deviceSecond.equals(deviceThird)) {
                        if (BluetoothHeadsetService.getLeAudioController(this.mService) != null) {
                            BluetoothHeadsetService.getLeAudioController(this.mService).linkSecondAddress(deviceSecond.getAddress(), deviceThird.getAddress());
                            BluetoothHeadsetService.getLeAudioController(this.mService).addSwitchingAddress(deviceThird.getAddress());
                            // Each address stores its partner with a position suffix. For members
                            // A and B, A gets "B#1" and B gets "A#2", while the global setting
                            // receives "A#B".
                            SharedPrefsUtils.putDeviceString(BluetoothHeadsetService.mBluetoothHeadsetService, deviceSecond.getAddress(), "DeviceIdCached", "CSIP_PREFIX", deviceThird.getAddress() + "#1");
                            SharedPrefsUtils.putDeviceString(BluetoothHeadsetService.mBluetoothHeadsetService, deviceThird.getAddress(), "DeviceIdCached", "CSIP_PREFIX", deviceSecond.getAddress() + "#2");
                        }
                        Log.d("BluetoothHeadsetService", "lea1:" + deviceSecond.getBondState() + " lea2:" + deviceThird.getBondState());
                        Settings.Global.putString(BluetoothHeadsetService.mBluetoothHeadsetService.getContentResolver(), "GroupLeDeviceAdress", deviceSecond.getAddress() + "#" + deviceThird.getAddress());
                        // Unlike the cross-links above, the global setting and the copied device
                        // info are written even when no LE audio controller exists.
                        SharedPrefsUtils.copyDeviceInfo(BluetoothHeadsetService.mBluetoothHeadsetService, "DeviceIdCached", deviceSecond.getAddress(), deviceThird.getAddress());
                    }
                } else if ("com.miui.misound.ACTION_3D_SURROUND_STATE_CHANGED".equals(action)) {
                    // Spatial audio is re-evaluated only when the phone supports surround.
                    if (BluetoothHeadsetService.getPhoneCapability(this.mService).isSurroundSupported()) {
                        BluetoothHeadsetService.onPhoneSpatialAudio(this.mService, true);
                    }
                } else if ("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                    int state3 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    // Handled only for device ids accepted by isInListK. The global status setting
                    // is set to "0" on disconnect and "1" on connect, then message 112 or message
                    // 102 (both arguments 65535) is posted.
                    if (BluetoothHeadsetService.getWorkHandler(this.mService) != null && AudioDeviceUtils.isInListK(this.mService.getDeviceIdByAddress(device.getAddress()))) {
                        Log.d("BluetoothHeadsetService", "cooler hid connection changed");
                        if (state3 == 0) {
                            Log.d("BluetoothHeadsetService", "cooler hid disconnected");
                            Settings.Global.putString(BluetoothHeadsetService.mBluetoothHeadsetService.getContentResolver(), "MI_COOLER_BT_STATUS", "0");
                            BluetoothHeadsetService.getWorkHandler(this.mService).sendMessage(BluetoothHeadsetService.getWorkHandler(this.mService).obtainMessage(112, device));
                        } else if (state3 == 2) {
                            Log.d("BluetoothHeadsetService", "cooler hid connected");
                            Settings.Global.putString(BluetoothHeadsetService.mBluetoothHeadsetService.getContentResolver(), "MI_COOLER_BT_STATUS", "1");
                            BluetoothHeadsetService.getWorkHandler(this.mService).sendMessage(BluetoothHeadsetService.getWorkHandler(this.mService).obtainMessage(102, 65535, 65535, device));
                        }
                    }
                    // Message 160 is posted for every HID device: two seconds late on connect and
                    // at once on disconnect. Other states post nothing.
                    if (state3 == 2) {
                        BluetoothHeadsetService.getWorkHandler(this.mService).sendMessageDelayed(BluetoothHeadsetService.getWorkHandler(this.mService).obtainMessage(160), 2000L);
                    } else if (state3 == 0) {
                        BluetoothHeadsetService.getWorkHandler(this.mService).sendMessage(BluetoothHeadsetService.getWorkHandler(this.mService).obtainMessage(160));
                    }
                } else if ("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action)) {
                    // Make sure the LE audio state manager exists before tracking the group member
                    if (this.mService.mLeAudioDeviceManager == null) {
                        this.mService.mLeAudioDeviceManager = new LeAudioStateManager(BluetoothHeadsetService.mBluetoothHeadsetService, BluetoothHeadsetService.getWorkHandler(this.mService));
                    }
                    // For one LE audio broadcast the first chain has already run. The wear-map
                    // updates, connect-manager calls and handleLeaChanged therefore run again
                    // here, with the partner check now made on leaDevice instead of the reported
                    // device.
                    int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                    BluetoothDevice leaDevice = AudioDeviceUtils.getMasterDevice(BluetoothHeadsetService.mBluetoothHeadsetService, device, this.mService.getDeviceIdByAddress(device.getAddress()));
                    Log.d("BluetoothHeadsetService", "ACTION_LE_AUDIO state: " + state + ", leaDevice: " + leaDevice);
                    if (leaDevice != null && BluetoothHeadsetService.getPreWearStateList(this.mService) != null) {
                        Log.d("BluetoothHeadsetService", "ACTION_LE_AUDIO mPreWearStateList: " + BluetoothHeadsetService.getPreWearStateList(this.mService));
                        if ((state == 2 && !BluetoothHeadsetService.getPreWearStateList(this.mService).containsKey(leaDevice)) || state == 1) {
                            BluetoothHeadsetService.getPreWearStateList(this.mService).put(leaDevice, 0);
                        }
                    }
                    if (state == 0) {
                        if (leaDevice != null && BluetoothHeadsetService.getPreWearStateList(this.mService) != null && BluetoothHeadsetService.getPreWearStateList(this.mService).containsKey(leaDevice)) {
                            if (!this.mService.isLeaConnected(leaDevice, false)) {
                                BluetoothHeadsetService.getPreWearStateList(this.mService).remove(leaDevice);
                            } else {
                                Log.d("BluetoothHeadsetService", "ACTION_LE_AUDIO: The other earphone is also connected.");
                            }
                        }
                        BluetoothHeadsetService.onRemoveConnectManager(this.mService, leaDevice);
                    } else if (state == 2 && leaDevice != null) {
                        BluetoothHeadsetService.onAddConnectManager(this.mService, leaDevice, 0, 0);
                    }
                    if (BluetoothHeadsetService.mMiuiBluetoothNotification != null) {
                        BluetoothHeadsetService.mMiuiBluetoothNotification.handleLeaChanged(leaDevice, state);
                    }
                } else if ("com.android.bluetooth.headset.ON_SERVICE_CONNECTED_ACTION".equals(action)) {
                    // After the service connects, the codec helper gets the A2DP proxy and message
                    // 123 is re-armed one second later. A failure in re-arming is only logged.
                    if (this.mService.mCodecConfigHelper != null) {
                        this.mService.mCodecConfigHelper.setA2dp(BluetoothHeadsetService.getA2dpProxy());
                    }
                    try {
                        BluetoothHeadsetService.getWorkHandler(this.mService).removeMessages(123);
                        BluetoothHeadsetService.getWorkHandler(this.mService).sendMessageDelayed(BluetoothHeadsetService.getWorkHandler(this.mService).obtainMessage(123), 1000L);
                    } catch (Exception e2) {
                        Log.e("BluetoothHeadsetService", "error " + e2);
                    }
                } else if ("android.bluetooth.action.LE_AUDIO_ACTIVE_DEVICE_CHANGED".equals(action)) {
                    try {
                        // This return also skips the rest of onReceive, though nothing follows
                        // this chain.
                        if (device == null) {
                            Log.d("BluetoothHeadsetService", "lea device is null");
                            return;
                        }
                        int wearState2 = this.mService.getDeviceWearState(device);
                        Log.d("BluetoothHeadsetService", "device: " + device + " WearState: " + wearState2);
                        // Same six-zero prefix as the A2DP branch, so wear state 1 is sent as
                        // "0000001" for the LE active device.
                        BluetoothHeadsetService.getWorkHandler(this.mService).updateWearState("000000" + wearState2, device);
                    } catch (Exception e3) {
                        Log.e("BluetoothHeadsetService", "error " + e3);
                    }
                }
            } else {
                Log.d("BluetoothHeadsetService", "BtHeadset Plugin Service enable");
                // In plugin mode only STATE_TURNING_OFF matters. The default 10 (STATE_OFF) means
                // a missing extra does nothing.
                if (intent != null && "android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction()) && 13 == intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10)) {
                    boolean isrestrictstate = intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false);
                    Log.d("BluetoothHeadsetService", "close adapter " + isrestrictstate);
                    // A restricted turn-off keeps the plugin bound and the service running.
                    if (!isrestrictstate) {
                        BluetoothHeadsetService.onUnbindPlugin(this.mService);
                        this.mService.stopSelf();
                    }
                }
            }
        } catch (Exception e4) {
            // Any exception ends handling of this broadcast. It is logged, and the receiver stays
            // registered for the next one.
            Log.e("BluetoothHeadsetService", "error " + e4);
            e4.printStackTrace();
        }
    }
}
