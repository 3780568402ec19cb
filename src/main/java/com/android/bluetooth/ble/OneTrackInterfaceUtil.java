/*
 * Process-wide singleton that routes analytics events to one of two tracking clients, chosen by
 * device region. init must run with a non-null context before track has any client to send to. It
 * creates the client for the region, then turns uploads off, flushes the OneTrack cache, opts out
 * and disables debug mode. The event helpers build parameter maps and all funnel into track, which
 * sends every event to OneTrack but only listed events to PubSub. All instance methods synchronize
 * on the singleton, so calls from several threads are serialized.
 */
package com.android.bluetooth.ble;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.onetrack.OneTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import miui.os.Build;
import onetrack.OneTrackClient;
import onetrack.OneTrackConfigBuilder;
import pubsub.PubSubClient;
import pubsub.PubSubConfigBuilder;

public class OneTrackInterfaceUtil {
    private static OneTrackInterfaceUtil sInstance;
    private boolean initialized;
    private OneTrackClient oneTrack;
    /**
     * Only these three event names are forwarded when the PubSub client is in use; track logs and
     * drops the rest.
     */
    private ArrayList pubSubEvents;
    private PubSubClient pubSub;

    public OneTrackInterfaceUtil() {
        this.pubSub = null;
        this.oneTrack = null;
        this.initialized = false;
        this.pubSubEvents = new ArrayList(Arrays.asList("bluetooth_connect", "auto_connect_setting_page_show", "auto_connect_setting_page_click"));
    }

    /**
     * Exactly one client is created: OneTrack for the regions isChinaRegion accepts, PubSub
     * otherwise. The other field stays null, and every later null check picks the active client.
     */
    private synchronized void initTrackers(Context context) {
        if (isChinaRegion()) {
            this.oneTrack = OneTrackClient.getInstance(context.getApplicationContext(), new OneTrackConfigBuilder().setAppId("YOUR_ONETRACK_APP_ID").setDeviceModel(Build.MODEL).setMode(OneTrack.Mode.APP).setCollectEnabled(true).setStrictMode(false).build());
        } else {
            this.pubSub = PubSubClient.getInstance(context.getApplicationContext(), new PubSubConfigBuilder().setAppId("YOUR_PUBSUB_APP_ID").setDeviceModel(Build.MODEL).setProjectName("miui-bluetooth").setPrivateKey("YOUR_PUBSUB_PRIVATE_KEY").build());
        }
    }

    private boolean isChinaRegion() {
        // An unset property reads as the empty string and therefore selects PubSub.
        String region = SystemProperties.get("ro.miui.region", "");
        Log.d("MiuiBluetoothOneTrackInterfaceUtil", "region:" + region);
        // The comparison ignores case, so cn or Ru also match.
        return "CN".equalsIgnoreCase(region) || "RU".equalsIgnoreCase(region);
    }

    private synchronized void setOptOut(Context context, boolean optOut) {
        if (this.oneTrack != null) {
            OneTrackClient.setOptOut(context, optOut);
        }
        if (this.pubSub != null) {
            PubSubClient.setOptOut(context, optOut);
        }
    }

    private synchronized void setDebugMode(boolean debug) {
        if (this.oneTrack != null) {
            OneTrackClient.setDebugMode(debug);
        }
        if (this.pubSub != null) {
            PubSubClient.setDebugMode(debug);
        }
        if (debug) {
            Log.d("MiuiBluetoothOneTrackInterfaceUtil", "DebugStarting");
        }
    }

    private synchronized void setUploadEnabled(boolean enabled) {
        if (this.oneTrack != null) {
            OneTrackClient.setUploadEnabled(enabled);
        }
        if (this.pubSub != null) {
            PubSubClient.setUploadEnabled(enabled);
        }
    }

    /**
     * Only OneTrack has a cache to flush; with PubSub this does nothing.
     */
    private synchronized void flushCache() {
        if (this.oneTrack != null) {
            OneTrackClient.flushCache();
        }
    }

    /**
     * Lazily created on first call; the class lock keeps two threads from creating separate
     * instances.
     */
    public static synchronized OneTrackInterfaceUtil getInstance() {
        if (sInstance == null) {
            sInstance = new OneTrackInterfaceUtil();
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        // A null context leaves initialized false, so a later call with a context can still
        // complete setup. Once setup is done, further calls are ignored.
        if (!this.initialized) {
            if (context != null) {
                initTrackers(context);
                setUploadEnabled(false);
                flushCache();
                setOptOut(context, true);
                setDebugMode(false);
                this.initialized = true;
            }
        }
    }

    public synchronized void track(String eventName, Map params) {
        // Any exception from either client is printed and swallowed, so callers never see tracking
        // failures.
        try {
            if (this.oneTrack != null) {
                Log.d("MiuiBluetoothOneTrackInterfaceUtil", "onetrack track event " + eventName);
                this.oneTrack.track(eventName, params);
            }
            if (this.pubSub != null) {
                if (this.pubSubEvents.contains(eventName)) {
                    Log.d("MiuiBluetoothOneTrackInterfaceUtil", "pubsub track event " + eventName);
                    this.pubSub.track("mqs_bluetooth", eventName, params);
                } else {
                    Log.d("MiuiBluetoothOneTrackInterfaceUtil", "not in pubsub list " + eventName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void trackA2dpDeviceInfo(HashMap hashMap) {
        if (hashMap == null) {
            Log.e("MiuiBluetoothOneTrackInterfaceUtil", "trackA2dpDeviceInfo map null");
            return;
        }
        HashMap hashMap2 = new HashMap();
        // Keys must be non-null Strings, or the cast and contains throw out of this method.
        // Matching is by substring in the order shown, and keys matching none are dropped. Several
        // keys of one kind overwrite each other in map iteration order. Example: {a2dpconnected_x:
        // A, other: B} sends {connected_info: A}.
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            if (((String) entry.getKey()).contains("a2dpconnected")) {
                hashMap2.put("connected_info", entry.getValue());
            } else {
                if (((String) entry.getKey()).contains("a2dpconnecting")) {
                    hashMap2.put("connecting_info", entry.getValue());
                } else {
                    if (((String) entry.getKey()).contains("a2dpdisconnecting")) {
                        hashMap2.put("disconnecting_info", entry.getValue());
                    } else {
                        if (((String) entry.getKey()).contains("a2dpactive")) {
                            hashMap2.put("active_info", entry.getValue());
                        }
                    }
                }
            }
        }
        // An input map with no matching keys still tracks the event with an empty map.
        track("bt_a2dp_device_info", hashMap2);
    }

    public synchronized void trackBluetoothFastConnectInternal(String str) {
        // Null or empty ids are rejected before any event is built.
        if (TextUtils.isEmpty(str)) {
            Log.e("MiuiBluetoothOneTrackInterfaceUtil", "trackBluetoothFastConnectInternal deviceId null");
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("bt_fast_connect_windows_daily_use", "1");
        hashMap.put("bt_fast_connect_windows_device_id", str);
        track("bt_fast_connect_windows", hashMap);
    }

    public synchronized void trackHfpDeviceInfo(HashMap hashMap) {
        if (hashMap == null) {
            Log.e("MiuiBluetoothOneTrackInterfaceUtil", "trackHfpDeviceInfo map null");
            return;
        }
        HashMap hashMap2 = new HashMap();
        // Same mapping as the A2DP variant with hfp prefixes; for example, a key hfpactive_1 with
        // value V becomes active_info V.
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            if (((String) entry.getKey()).contains("hfpconnected")) {
                hashMap2.put("connected_info", entry.getValue());
            } else {
                if (((String) entry.getKey()).contains("hfpconnecting")) {
                    hashMap2.put("connecting_info", entry.getValue());
                } else {
                    if (((String) entry.getKey()).contains("hfpdisconnecting")) {
                        hashMap2.put("disconnecting_info", entry.getValue());
                    } else {
                        if (((String) entry.getKey()).contains("hfpactive")) {
                            hashMap2.put("active_info", entry.getValue());
                        }
                    }
                }
            }
        }
        track("bt_hfp_device_info", hashMap2);
    }

    public synchronized void trackMiHomeConnectInternal() {
        // Sends a fixed single-parameter event; it has no inputs to validate.
        HashMap hashMap = new HashMap();
        hashMap.put("bt_mi_home_network_configuration_daily_use", "1");
        track("bt_mi_home_network_configuration", hashMap);
    }
}
