/*
 * Runs Easy Tether between this device and trusted peers in two roles. On a tablet it asks a peer
 * to open its soft AP or share cellular data and then joins it. On other devices it answers those
 * requests by opening its own soft AP, reporting its network capability and publishing service
 * data. onCreate registers a server channel listener and a trusted-device service listener, and
 * createConnectionChannel opens client channels with a listener chosen by connect method. Incoming
 * packets are posted to the core manager's handler, and onChannelReceive2 parses them by message
 * type. Per-device state sits in mCelluarDeviceMap and reaches the core manager through
 * setDeviceState, while delayed handler messages drive connect timeouts and reconnect waits.
 */
package com.android.bluetooth.ble.app;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;
import android.net.wifi.WifiClient;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.CelluarOneTrackUtil;
import com.android.bluetooth.ble.EasyTetherOneTrackUtil;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ChannelListener;
import com.xiaomi.continuity.channel.ChannelManager;
import com.xiaomi.continuity.channel.ClientChannelOptions;
import com.xiaomi.continuity.channel.Packet;
import com.xiaomi.continuity.channel.ServerChannelOptions;
import com.xiaomi.continuity.netbus.DeviceType;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.PropertyType;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import continuity.ipc.ServiceNameBuilder;

import trusteddevice.DiscoveryFilter;
import trusteddevice.TrustedDeviceListener;
import trusteddevice.NetworkingManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import miui.os.Build;

/**
 * Coordinates Easy Tether for one device. It registers a server channel listener and a
 * trusted-device service listener, opens client channels for each connect method, parses incoming
 * channel packets, and keeps per-device tether state in mCelluarDeviceMap. Most paths branch on
 * EasyTetherUtils.isTablet() and isNotTablet(), so the two roles behave differently.
 */
public class EasyTetherFrameworkManager {
    /**
     * The listener objects are built once in the constructor and reused for every channel.
     * createConnectionChannel picks one of viaDialogCallback, detectCallback, automaticCallback,
     * openAutoConnectCallback, disconnectCallback or defaultChannelCallback by connect method.
     * createLyraChannel always passes clientChannelCallback, connectServiceChannelCore passes
     * serviceInfoCallback, and registerBackendChannelManager registers channelManagerCallback as
     * the server-side listener.
     */
    private DefaultChannelListener channelManagerCallback;
    private DefaultChannelListener2 defaultChannelCallback;
    private CelluarChannelCreateCallback clientChannelCallback;
    private EasyTetherDialogChannelListener viaDialogCallback;
    private NetworkCapabilityChannelListener detectCallback;
    private CellularChannelListener disconnectCallback;
    private AutoConnectListener automaticCallback;
    private OpenAutoConnectChannelListener openAutoConnectCallback;
    /**
     * deathCallback is registered with the channel manager and networkChangeListener with the
     * networking manager. Each unregister method hands back the same instance it registered.
     */
    private ThreadLauncher deathCallback;
    private DefaultChannelListener3 serviceInfoCallback;
    private NetworkingListener networkChangeListener;
    /**
     * Weak reference to the owning core manager. destroyBackendService sets it to null. Methods
     * that guard against teardown check both the reference and get() before using it.
     */
    private WeakReference mCoreService;
    private Context mContext = null;
    private ChannelManager mChannelManager = null;
    private NetworkingManager mNetworkingManager = null;
    private TrustedDeviceInfo mLocalDeviceInfo;
    private String mLocalBuildRegion;
    /**
     * Channel of the active tether session. onChannelConnected and accessSetCurrentChannel set it,
     * and isChannelActive tests it. The type-11 handler reads the peer address from it, and
     * resendTetherInfo sends DNS data over it.
     */
    private Channel mCurrentChannel;
    /**
     * Channels waiting for soft AP details. updateSoftApInfoToChannels sends the current hostapd
     * info to each one and then empties the list.
     */
    private List mPendingChannels;
    /**
     * Set when a type-10 packet with byte 4 equal to 0 arrives. sendMacAddress writes to this
     * channel and only logs while it is null.
     */
    private Channel mP2pChannel;
    /**
     * Frequency last passed to updateSoftApInfoToChannels. It is echoed in the hostapd info
     * replies built for message types 1 and 9.
     */
    public int mSoftApFreq = 0;
    /**
     * A value of -1 means no tethering channel. disconnectDevice and resendTetherInfo act only
     * when it is above 0. onPageResumed replays a deferred connect only while it is -1.
     */
    private int mTetheringChannelId = -1;
    private int mHotspotChannelId = -1;
    public boolean mIsForeground = true;
    /**
     * Set true when a type-10 packet has byte 4 equal to 0. In type 3 it selects
     * connectHotspotWithGC over startConnectingAp and keeps the channel open. In disconnectDevice
     * it selects updateWifiInfo over destroying the channel. notifyCellularTetherState(false) and
     * onDisconnectRequest clear it.
     */
    private boolean mIsApMode = false;
    /**
     * Set true by a tablet-side disconnectDevice and by a type-14 packet whose byte 4 is 0, and
     * cleared when a connection is reported. It is passed to trackFunctionDisconnect, and while
     * true it makes onPageResumed end an active tether.
     */
    private boolean mIsPeerSupported = false;
    /**
     * Follows the core manager's tether enable state through onLocalStateChange. While false,
     * getDeviceState and getActiveCelluarDevice report nothing available, and setDeviceState
     * reports UNAVAILABLE to the core manager.
     */
    private boolean mIsLocalSupported = true;
    /**
     * onWifiClientsChanged does nothing while this is true. It starts true and only
     * setDiscoveryPaused changes it.
     */
    private boolean mIsMonitoringPaused = true;
    /**
     * Maps deviceId to CelluarTetherDeviceInfo, which holds the state ordinal, available flag,
     * network cap and cellular-shared flag. On non-tablets setDeviceState adds a missing entry,
     * while most other paths read an entry that already exists.
     */
    private ConcurrentHashMap mCelluarDeviceMap;
    private CopyOnWriteArrayList mDeviceListener;
    /**
     * mPendingMapping maps deviceId to the MAC address announced in a type-12 packet until that
     * MAC shows up among soft AP clients. onWifiClientsChanged then moves the pair into
     * mConnectedMapping, and moves it out again when the MAC disappears.
     */
    private ConcurrentHashMap mPendingMapping;
    private ConcurrentHashMap mConnectedMapping;
    /**
     * deviceId to the DeviceIconMessage shown in system UI. On non-tablets, notifyCellularTetherState
     * reads status from here and removes the entry on disconnect.
     */
    private ConcurrentHashMap mTetherDevices;
    /**
     * True while a type-1 request is bringing up the soft AP. It is cleared once hostapd info has
     * been sent or enableHotspot fails.
     */
    public boolean mIsSoftApOpening;
    /**
     * Marks the single automatic reconnect attempt. scheduleReconnect and onPageResumed set it
     * before reconnecting, and while it is set neither starts another attempt. A type-11 packet
     * clears it, and so does handleConnectFailed when the retry fails.
     */
    private boolean mIsRetrying;
    private boolean mIsReconnecting;
    private boolean mIsTethering;
    private boolean mSoftApRequested;
    private String mCurrentDeviceId;
    private String mPendingDeviceId;
    private String mTetherDeviceName;
    /**
     * Last value of bit 2 in byte 6 of the current peer's service data. When it changes during a
     * tether, updateDeviceInfo calls scheduleReconnect.
     */
    private boolean mIsPeerHotspotOn;
    /**
     * Set when a connect is asked for the device that is already tethered. createConnectionChannel
     * saves the device and method, tears the session down, and onPageResumed replays the request
     * later.
     */
    private boolean mIsPendingConnect;
    /**
     * Set when a tablet's cellular request must first release its current Wi-Fi hotspot
     * connection. The next createConnectionChannel call that gets past that branch clears it, and
     * isDetectRequested reports it.
     */
    private boolean mIsPendingSoftApRetry;
    private String mCallingPkg;
    /**
     * Elapsed-realtime start of a cellular connect attempt, with -1 meaning none. The first
     * notifyCellularTetherState(true) after it reports the duration and resets it to -1.
     */
    private long mConnectStartTime;
    /**
     * Tablet-only start of the current tether. Its duration is reported on disconnect, and then it
     * is reset to -1.
     */
    private long mTetherStartTime;
    private int mLastErrorType;
    private int mDisconnectReason;
    /**
     * Connect method saved with a deferred connect, so that onPageResumed can replay it.
     */
    private EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD mConnectMethod;
    private int mNetworkCap;
    /**
     * Device for which the shared P2P lock was last requested, through createConnectionChannel in
     * cellular mode or a type-9 packet.
     */
    private String mAutoConnectDeviceId;
    private EasyTetherLockListener p2pLockStateListener;
    /**
     * Set for DEFAULT and VIA_DIALOG connects and read by getConnectElapsed.
     */
    private long mConnectionTime;
    private String mExpectedCaller;
    /**
     * Cache from pid to package name, filled by resolvePackageName. A pid that has been resolved
     * once is answered from here without querying running processes again.
     */
    private Map mPackageMap;
    /**
     * serviceCallback3 is the non-tablet service listener and serviceCallback2 the tablet one.
     * registerBackendServiceListener and unregisterBackendServiceListener pick between them with
     * the same role test.
     */
    private final TrustedDeviceListener serviceCallback2;
    private TrustedDeviceListener serviceCallback3;

    /**
     * Builds every listener up front, so that register and unregister calls later receive the same
     * instances. It keeps only a weak reference to the core manager, leaves the backend managers
     * null until onCreate, and initialises the shared P2P lock singleton with the context.
     */
    public EasyTetherFrameworkManager(Context context, EasyTetherCoreManager coreService) {
        this.mContext = null;
        this.mChannelManager = null;
        this.mNetworkingManager = null;
        this.channelManagerCallback = new DefaultChannelListener(this);
        this.defaultChannelCallback = new DefaultChannelListener2(this);
        this.clientChannelCallback = new CelluarChannelCreateCallback(this);
        this.viaDialogCallback = new EasyTetherDialogChannelListener(this);
        this.detectCallback = new NetworkCapabilityChannelListener(this);
        this.disconnectCallback = new CellularChannelListener(this);
        this.automaticCallback = new AutoConnectListener(this);
        this.openAutoConnectCallback = new OpenAutoConnectChannelListener(this);
        this.networkChangeListener = new NetworkingListener(this);
        this.deathCallback = new ThreadLauncher(this);
        this.serviceInfoCallback = new DefaultChannelListener3(this);
        this.mPendingChannels = new ArrayList();
        this.mP2pChannel = null;
        this.mCelluarDeviceMap = new ConcurrentHashMap();
        this.mDeviceListener = new CopyOnWriteArrayList();
        this.mPendingMapping = new ConcurrentHashMap();
        this.mConnectedMapping = new ConcurrentHashMap();
        this.mTetherDevices = new ConcurrentHashMap();
        this.mIsSoftApOpening = false;
        this.mIsRetrying = false;
        this.mIsReconnecting = false;
        this.mIsTethering = false;
        this.mSoftApRequested = false;
        this.mCurrentDeviceId = null;
        this.mPendingDeviceId = null;
        this.mTetherDeviceName = null;
        this.mIsPeerHotspotOn = false;
        this.mIsPendingConnect = false;
        this.mIsPendingSoftApRetry = false;
        this.mCallingPkg = "";
        this.mConnectStartTime = -1L;
        this.mTetherStartTime = -1L;
        this.mLastErrorType = -1;
        this.mDisconnectReason = -1;
        this.mConnectMethod = EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_DEFAULT;
        this.mNetworkCap = -1;
        this.mAutoConnectDeviceId = null;
        this.p2pLockStateListener = new EasyTetherLockCallback(this);
        this.mConnectionTime = -1L;
        this.mExpectedCaller = "";
        this.mPackageMap = new LinkedHashMap();
        this.serviceCallback2 = new EasyTetherFrameworkListener(this);
        this.serviceCallback3 = new EasyTetherListener(this);
        this.mContext = context;
        this.mCoreService = new WeakReference(coreService);
        // The P2P lock is a process-wide singleton. stopWifiStateMonitor frees it, and
        // createConnectionChannel and the type-9 handler call preemptLock on it.
        EasyTetherP2pLock.getInstance().initLock(context);
    }

    // Accessors used by the listener and callback classes of this package.
    static List accessPendingChannels(EasyTetherFrameworkManager manager) {
        return manager.mPendingChannels;
    }

    static void accessSetHotspotChannelId(EasyTetherFrameworkManager manager, int channelId) {
        manager.mHotspotChannelId = channelId;
    }

    static void accessSetCurrentDeviceId(EasyTetherFrameworkManager manager, String deviceId) {
        manager.mCurrentDeviceId = deviceId;
    }

    static void accessSetAutoConnectDeviceId(EasyTetherFrameworkManager manager, String deviceId) {
        manager.mAutoConnectDeviceId = deviceId;
    }

    static void accessSetLastErrorType(EasyTetherFrameworkManager manager, int errorType) {
        manager.mLastErrorType = errorType;
    }

    static void accessSetPeerSupported(EasyTetherFrameworkManager manager, boolean peerSupported) {
        manager.mIsPeerSupported = peerSupported;
    }

    static void accessSetRetrying(EasyTetherFrameworkManager manager, boolean retrying) {
        manager.mIsRetrying = retrying;
    }

    static void accessSetTethering(EasyTetherFrameworkManager manager, boolean tethering) {
        manager.mIsTethering = tethering;
    }

    static void accessSetSoftApRequested(EasyTetherFrameworkManager manager, boolean requested) {
        manager.mSoftApRequested = requested;
    }

    static void accessSetCurrentChannel(EasyTetherFrameworkManager manager, Channel channel) {
        manager.mCurrentChannel = channel;
    }

    static void accessSetTetheringChannelId(EasyTetherFrameworkManager manager, int channelId) {
        manager.mTetheringChannelId = channelId;
    }

    static void accessSetTetherDeviceName(EasyTetherFrameworkManager manager, String deviceName) {
        manager.mTetherDeviceName = deviceName;
    }

    static void accessSetDisconnectReason(EasyTetherFrameworkManager manager, int reason) {
        manager.mDisconnectReason = reason;
    }

    static void accessSetConnectStartTime(EasyTetherFrameworkManager manager, long time) {
        manager.mConnectStartTime = time;
    }

    static void accessSetPendingConnect(EasyTetherFrameworkManager manager, boolean pendingConnect) {
        manager.mIsPendingConnect = pendingConnect;
    }

    static void accessCreateLyraChannel(EasyTetherFrameworkManager manager, String deviceId) {
        manager.createLyraChannel(deviceId);
    }

    static void accessConnectServiceChannelCore(EasyTetherFrameworkManager manager, String deviceId) {
        manager.connectServiceChannelCore(deviceId);
    }

    static String accessGetActiveInterfaceName(EasyTetherFrameworkManager manager) {
        return manager.getActiveInterfaceName();
    }

    static byte[] accessGetDnsServersBytes(EasyTetherFrameworkManager manager) {
        return manager.getDnsServersBytes();
    }

    static void accessOnRemoteServiceInfo(EasyTetherFrameworkManager manager, TrustedDeviceInfo device) {
        manager.onRemoteServiceInfo(device);
    }

    static DeviceIconMessage accessBuildDeviceInfo(EasyTetherFrameworkManager manager, String deviceId) {
        return manager.buildDeviceInfo(deviceId);
    }

    static Packet accessCreatePacket(EasyTetherFrameworkManager manager, byte[] bytes) {
        return manager.createPacket(bytes);
    }

    static void accessStopWifiStateMonitor(EasyTetherFrameworkManager manager) {
        manager.stopWifiStateMonitor();
    }

    static DiscoveryFilter accessBuildRegistrationInfo(EasyTetherFrameworkManager manager) {
        return manager.buildRegistrationInfo();
    }

    static void accessSendSystemUiMessage(EasyTetherFrameworkManager manager, boolean connected, DeviceIconMessage message) {
        manager.sendSystemUiMessage(connected, message);
    }

    /**
     * Returns the field itself, so callers add to and read from the same list this object holds.
     */
    static CopyOnWriteArrayList accessDeviceListeners(EasyTetherFrameworkManager manager) {
        return manager.mDeviceListener;
    }

    static ConcurrentHashMap accessCelluarDeviceMap(EasyTetherFrameworkManager manager) {
        return manager.mCelluarDeviceMap;
    }

    static int accessHotspotChannelId(EasyTetherFrameworkManager manager) {
        return manager.mHotspotChannelId;
    }

    static int accessNetworkCap(EasyTetherFrameworkManager manager) {
        return manager.mNetworkCap;
    }

    static ChannelManager accessChannelManager(EasyTetherFrameworkManager manager) {
        return manager.mChannelManager;
    }

    static DefaultChannelListener accessChannelManagerCallback(EasyTetherFrameworkManager manager) {
        return manager.channelManagerCallback;
    }

    static ConcurrentHashMap accessTetherDevices(EasyTetherFrameworkManager manager) {
        return manager.mTetherDevices;
    }

    static ConcurrentHashMap accessConnectedMapping(EasyTetherFrameworkManager manager) {
        return manager.mConnectedMapping;
    }

    static Context accessContext(EasyTetherFrameworkManager manager) {
        return manager.mContext;
    }

    static WeakReference<EasyTetherCoreManager> accessCoreService(EasyTetherFrameworkManager manager) {
        return (WeakReference<EasyTetherCoreManager>) manager.mCoreService;
    }

    static void accessSetPendingDeviceId(EasyTetherFrameworkManager manager, String deviceId) {
        manager.mPendingDeviceId = deviceId;
    }

    static String accessPendingDeviceId(EasyTetherFrameworkManager manager) {
        return manager.mPendingDeviceId;
    }

    static String accessCurrentDeviceId(EasyTetherFrameworkManager manager) {
        return manager.mCurrentDeviceId;
    }

    static EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD accessConnectMethod(EasyTetherFrameworkManager manager) {
        return manager.mConnectMethod;
    }

    static String accessAutoConnectDeviceId(EasyTetherFrameworkManager manager) {
        return manager.mAutoConnectDeviceId;
    }

    static boolean accessReconnecting(EasyTetherFrameworkManager manager) {
        return manager.mIsReconnecting;
    }

    static boolean accessApMode(EasyTetherFrameworkManager manager) {
        return manager.mIsApMode;
    }

    static boolean accessPeerSupported(EasyTetherFrameworkManager manager) {
        return manager.mIsPeerSupported;
    }

    static boolean accessRetrying(EasyTetherFrameworkManager manager) {
        return manager.mIsRetrying;
    }

    static boolean accessTethering(EasyTetherFrameworkManager manager) {
        return manager.mIsTethering;
    }

    static boolean accessSoftApRequested(EasyTetherFrameworkManager manager) {
        return manager.mSoftApRequested;
    }

    static NetworkingManager accessNetworkingManager(EasyTetherFrameworkManager manager) {
        return manager.mNetworkingManager;
    }

    static int accessTetheringChannelId(EasyTetherFrameworkManager manager) {
        return manager.mTetheringChannelId;
    }

    static String accessTetherDeviceName(EasyTetherFrameworkManager manager) {
        return manager.mTetherDeviceName;
    }

    static TrustedDeviceListener accessServiceCallback2(EasyTetherFrameworkManager manager) {
        return manager.serviceCallback2;
    }

    static TrustedDeviceListener accessServiceCallback3(EasyTetherFrameworkManager manager) {
        return manager.serviceCallback3;
    }

    static boolean accessPendingConnect(EasyTetherFrameworkManager manager) {
        return manager.mIsPendingConnect;
    }

    /**
     * Undoes registerBackendChannelManager by removing the server listener for the same service
     * name, then the death callback, then nulling mChannelManager so a later register creates a
     * new registration. registerBackendServices also calls it to roll back when the service
     * listener fails. An exception is printed and swallowed, and if it is thrown before the last
     * assignment, mChannelManager keeps its old value.
     */
    void unregisterBackendChannelManager() {
        try {
            Log.d("EasyTetherFrameworkManager", "unregisterBackendChannelManager()");
            if (this.mChannelManager == null) {
                Log.d("EasyTetherFrameworkManager", "mChannelManager has unregister.");
                return;
            }
            // This name must match the one registered at the register step, or the listener stays
            // registered.
            ServiceName serviceName = (new ServiceNameBuilder()).setIdentifier("LyraAccountApService").setNamespace("com.xiaomi.bluetooth").build();
            this.mChannelManager.unregisterChannelListener(serviceName);
            this.mChannelManager.unregisterDeathCallback(this.deathCallback);
            this.mChannelManager = null;
            Log.d("EasyTetherFrameworkManager", "unregister ChannelManager and death Callback.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the listener added for this role, then the death callback, then nulls the manager so
     * that registerBackendServiceListener can register again. If neither role test holds, only the
     * death callback is removed.
     */
    private void unregisterBackendServiceListener() {
        if (this.mNetworkingManager == null) {
            Log.e("EasyTetherFrameworkManager", "unregisterBackendServiceListener: mNetworkingManager has unregister.");
        } else {
            if (EasyTetherUtils.isNotTablet()) {
                this.mNetworkingManager.removeServiceListener(this.serviceCallback3);
            } else if (EasyTetherUtils.isTablet()) {
                this.mNetworkingManager.removeServiceListener(this.serviceCallback2);
            }

            this.mNetworkingManager.removeDeathCallback(this.networkChangeListener);
            this.mNetworkingManager = null;
        }
    }

    /**
     * Order matters here. The channel manager is registered first and the service listener second,
     * and a failed second step unregisters the first, so neither half stays registered alone.
     * Tracking utilities are initialised only after both succeed, and then the first service info
     * update is published.
     */
    private void registerBackendServices() {
        try {
            if (!this.registerBackendChannelManager()) {
                return;
            }
            if (!this.registerBackendServiceListener()) {
                this.unregisterBackendChannelManager();
                return;
            }
            EasyTetherOneTrackUtil.getInstance().init(this.mContext);
            CelluarOneTrackUtil.getInstance().init(this.mContext);
            this.sendServiceInfoUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only while the core manager reports the framework manager as not ready. It asks for the
     * peer's business service list and calls initRemoteDataBase once for every entry named as the
     * distributed database service.
     */
    private void onRemoteServiceInfo(TrustedDeviceInfo device) {
        if (!((EasyTetherCoreManager)this.mCoreService.get()).isFrameworkManagerReady()) {
            List<BusinessServiceInfo> serviceInfoList = this.mNetworkingManager.getServiceList(device.getDeviceId());
            Log.d("EasyTetherFrameworkManager", "serviceInfoList size: " + serviceInfoList.size());
            for (BusinessServiceInfo serviceInfo : serviceInfoList) {
                if ("DistDatabaseService".equals(serviceInfo.getServiceName())) {
                    ((EasyTetherCoreManager)this.mCoreService.get()).initRemoteDataBase();
                }
            }
        } else {
            Log.i("EasyTetherFrameworkManager", "remote db service has initial");
        }

    }

    /**
     * Always returns a message object. Device id, type, name and status 1 are filled in only when
     * the networking manager knows the device, so callers can receive an empty message.
     * onWifiClientsChanged stores the result in mTetherDevices.
     */
    private DeviceIconMessage buildDeviceInfo(String deviceId) {
        DeviceIconMessage message = new DeviceIconMessage();
        if (this.mNetworkingManager != null) {
            TrustedDeviceInfo deviceInfo = this.mNetworkingManager.getTrustedDevice(deviceId);
            if (deviceInfo == null) {
                Log.d("EasyTetherFrameworkManager", "can‘t get trusted device");
            } else {
                message.setDeviceId(deviceId);
                message.setDeviceType(deviceInfo.getDeviceType());
                message.setDeviceName(deviceInfo.getDeviceName());
                message.setStatus(1);
            }
        } else {
            Log.d("EasyTetherFrameworkManager", "notifyCelluarTetherState， mNetworkingManager is null");
        }

        return message;
    }

    /**
     * Unwinds a connect attempt. It frees the P2P lock and disables cellular sharing in the core
     * manager. Only if the given device's entry is still CONNECTING does it cancel message 131,
     * which is the timeout scheduleConnectTimeout arms, and restore disabled networks.
     */
    private void handleConnectingTimeout(String deviceId) {
        this.stopWifiStateMonitor();
        ((EasyTetherCoreManager)this.mCoreService.get()).setCelluarSharedEnabled(false);
        CelluarTetherDeviceInfo tetherDeviceInfo = (CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId);
        if (tetherDeviceInfo.getState() == EasyTetherUtils$CELLUAR_TETHER_STATE.CONNECTING.ordinal()) {
            ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.removeMessages(131);
            ((EasyTetherCoreManager)this.mCoreService.get()).recoveryDisabledNetwork();
            // The updates target mCurrentDeviceId, which setDeviceState(CONNECTING) points at the
            // connecting device. Reporting AVAILABLE first also clears mIsTethering. The null call
            // then rederives the state from the available flag, giving AVAILABLE for flag 1 and
            // UNAVAILABLE otherwise.
            this.setDeviceState(this.mCurrentDeviceId, EasyTetherUtils$CELLUAR_TETHER_STATE.AVAILABLE);
            this.setDeviceState(this.mCurrentDeviceId, (EasyTetherUtils$CELLUAR_TETHER_STATE)null);
        }

    }

    /**
     * Every packet this object sends goes through here, so each one carries the same transport
     * extras. Bytes built by the EasyTetherUtils builders are wrapped unchanged.
     */
    private Packet createPacket(byte[] bytes) {
        Packet packet = Packet.fromBytes(bytes);
        Bundle bundle = new Bundle();
        bundle.putInt("com.xiaomi.continuity.bluetooth.EXTRA_RFCOMM_CLASS_TYPE", 16);
        bundle.putBoolean("com.xiaomi.continuity.bluetooth.EXTRA_GATT_ENABLE", true);
        packet.putExtras(bundle);
        return packet;
    }

    /**
     * Runs one half of a two-sided handshake with onPageResumed, in which each side looks for the
     * other's pending message. If message 130, posted by onPageResumed, is pending, the peer
     * hotspot change completes the pair, so it retries a cellular connect at once. Otherwise it
     * posts 133 with the device id 10 s ahead for onPageResumed to find. mIsRetrying blocks a
     * second retry.
     */
    private void scheduleReconnect() {
        if (this.mIsRetrying) {
            Log.d("EasyTetherFrameworkManager", "has retry to reconnect ");
        } else {
            if (((EasyTetherCoreManager)this.mCoreService.get()).mHandler.hasMessages(130)) {
                ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.removeMessages(130);
                this.mIsRetrying = true;
                this.connectHotspotForEasyTether2(this.mCurrentDeviceId, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR);
                Log.d("EasyTetherFrameworkManager", "listen passive disconnect，retry reconnect.... ");
            } else {
                Message message = ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.obtainMessage(133);
                message.obj = this.mCurrentDeviceId;
                ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.sendMessageDelayed(message, 10000L);
                Log.d("EasyTetherFrameworkManager", "peer hotspot disabled, waiting reconnect within 10s... ");
            }

        }
    }

    /**
     * Does nothing if already registered. It caches the local device and its build region, which
     * checkServiceCompatibility compares against each peer. It then adds the role's service
     * listener with the filter from buildRegistrationInfo and a death callback. Any exception,
     * including a null local device, is logged and returns false.
     */
    private boolean registerBackendServiceListener() {
        if (this.mNetworkingManager != null) {
            Log.d("EasyTetherFrameworkManager", "mNetworkingManager already registered.");
            return true;
        } else {
            try {
                this.mNetworkingManager = NetworkingManager.getInstance(this.mContext);
                if (this.mNetworkingManager == null) {
                    Log.e("EasyTetherFrameworkManager", "mNetworkingManager is null.");
                    return false;
                }

                this.mLocalDeviceInfo = this.mNetworkingManager.getLocalDevice();
                this.mLocalBuildRegion = this.mNetworkingManager.getPropertyValue(this.mLocalDeviceInfo.getDeviceId(), PropertyType.PropBuildRegion.getIndex());
                Log.d("EasyTetherFrameworkManager", "registerServiceListener(): local deviceId " + this.mLocalDeviceInfo.getDeviceId() + " deviceType " + this.mLocalDeviceInfo.getDeviceType() + " mediumType " + this.mLocalDeviceInfo.getMediumTypes() + " mLocalBuildRegion " + this.mLocalBuildRegion);
                DiscoveryFilter discoveryFilter = this.buildRegistrationInfo();
                if (EasyTetherUtils.isNotTablet()) {
                    this.mNetworkingManager.addServiceListener(discoveryFilter, this.serviceCallback3);
                } else if (EasyTetherUtils.isTablet()) {
                    this.mNetworkingManager.addServiceListener(discoveryFilter, this.serviceCallback2);
                }

                this.mNetworkingManager.addDeathCallback(this.networkChangeListener);
                return true;
            } catch (Exception e) {
                Log.e("EasyTetherFrameworkManager", "registerBackendServiceListener, Caught NullPointerException: " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Opens a client channel for a cellular-share session. When no tether is active it is a fresh
     * attempt: it clears both retry flags and marks the device CONNECTING, which also makes it
     * mCurrentDeviceId. When a tether is active and this is not a retry, it first disconnects the
     * active sessions. The target namespace depends on whether the peer is a car.
     */
    private void createLyraChannel(String deviceId) {
        CelluarChannelCreateCallback callback = this.clientChannelCallback;
        ClientChannelOptions clientChannelOptions = new ClientChannelOptions();
        clientChannelOptions.setTrustLevel(16);
        clientChannelOptions.setConnectMediumType(2);
        ServiceName targetService = (new ServiceNameBuilder()).setIdentifier("LyraAccountApService").setNamespace(this.isCarDevice(deviceId) ? "com.mi.car.micarwifi" : "com.xiaomi.bluetooth").build();
        if (!this.isTethering()) {
            this.mIsRetrying = false;
            this.mIsReconnecting = false;
            this.setDeviceState(deviceId, EasyTetherUtils$CELLUAR_TETHER_STATE.CONNECTING);
        } else if (!this.mIsRetrying) {
            this.reconnectActiveDevices();
        }

        // The 20 s timeout is armed before createChannel, so an attempt that never calls back
        // still ends through message 131.
        this.scheduleConnectTimeout(deviceId);
        this.mChannelManager.createChannel(deviceId, targetService, clientChannelOptions, callback, this.mContext.getMainExecutor());
    }

    /**
     * Only releases the shared P2P lock that preemptLock took in the cellular and type-9 paths.
     */
    private void stopWifiStateMonitor() {
        EasyTetherP2pLock.getInstance().freeLock();
    }

    /**
     * Entry point for every outgoing connect method. It refuses in secure space and refuses a
     * second attempt while the device is CONNECTING. It records timing, may take the tablet
     * hotspot-release or lock path without a channel, and otherwise opens a channel whose listener
     * matches the method. Exceptions are logged and swallowed.
     */
    private void createConnectionChannel(String deviceId, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD connectMethod) {
        try {
            if (this.mCoreService != null && this.mCoreService.get() != null && ((EasyTetherCoreManager)this.mCoreService.get()).isSecureSpaceActive()) {
                Log.d("EasyTetherFrameworkManager", "createConnectionChannel: not support in secure space.");
                return;
            }

            // OPEN_AUTO_CONNECT is the only method allowed through while the same device is
            // already CONNECTING.
            if (this.mCelluarDeviceMap.get(deviceId) != null && ((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId)).getState() == EasyTetherUtils$CELLUAR_TETHER_STATE.CONNECTING.ordinal() && connectMethod != EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_OPEN_AUTO_CONNECT) {
                Log.d("EasyTetherFrameworkManager", "current device is connecting, refuse reconnect");
                return;
            }

            // Cellular sharing is switched on before any channel exists. The start time is taken
            // only when no tether is active, so a reconnect during a session does not restart the
            // time-to-connect measurement.
            if (connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR) {
                ((EasyTetherCoreManager)this.mCoreService.get()).setCelluarSharedEnabled(true);
                if (!this.mIsTethering) {
                    this.mConnectStartTime = SystemClock.elapsedRealtime();
                }
            }

            if (connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_DEFAULT || connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG) {
                this.mConnectionTime = SystemClock.elapsedRealtime();
            }
            // On a tablet that is still joined to a Wi-Fi hotspot, a cellular request first asks
            // the core manager to update the connected SSID with false. It remembers the device
            // and sets the pending flag, and returns without opening a channel.
            if ((connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR) &&
                ((EasyTetherCoreManager) this.mCoreService.get()).hasWifiHotspotConnection() && EasyTetherUtils.isTablet()) {

                this.mCurrentDeviceId = deviceId;
                this.mIsPendingSoftApRetry = true;
                ((EasyTetherCoreManager) this.mCoreService.get()).updateWifiInfo(((EasyTetherCoreManager) this.mCoreService.get()).getConnectedSsid(), false);
                return;
            }

            this.mIsPendingSoftApRetry = false;
            TrustedDeviceInfo deviceInfo = this.mNetworkingManager.getLocalDevice();
            Log.d("EasyTetherFrameworkManager", "createConnectionChannel(): local deviceId " + deviceInfo.getDeviceId() + " deviceType " + deviceInfo.getDeviceType() + " mediumType " + deviceInfo.getMediumTypes() + " method " + connectMethod + " remote deviceId:" + deviceId);

            ClientChannelOptions clientChannelOptions = new ClientChannelOptions();
            clientChannelOptions.setTrustLevel(16);
            ServiceName targetService = (new ServiceNameBuilder()).setIdentifier("LyraAccountApService").setNamespace(this.isCarDevice(deviceId) ? "com.mi.car.micarwifi" : "com.xiaomi.bluetooth").build();
            // Because && binds tighter than ||, AUTOMATIC qualifies only when the device's entry
            // is not cellular-shared, while DEFAULT, MANUALLY and VIA_DIALOG qualify
            // unconditionally. For example, AUTOMATIC toward a shared device skips this block and
            // goes straight to picking a listener. The AUTOMATIC case needs a map entry for the
            // device.
            if (connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_DEFAULT || connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_MANUALLY || connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG || connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC && !((CelluarTetherDeviceInfo) this.mCelluarDeviceMap.get(deviceId)).isCelluarShared()) {
                // Asking again for the device already tethered defers the request. It saves device
                // and method, tears the session down, and onPageResumed replays it once
                // mIsPendingConnect is set and mTetheringChannelId is -1.
                if (this.mIsTethering && TextUtils.equals(deviceId, this.mCurrentDeviceId)) {
                    this.mIsPendingConnect = true;
                    this.mPendingDeviceId = deviceId;
                    this.mConnectMethod = connectMethod;
                    this.reconnectActiveDevices();
                    return;
                }

                // Asking for a different device tears down the current session and carries on to
                // open the new channel.
                if (this.mIsTethering && !TextUtils.equals(deviceId, this.mCurrentDeviceId)) {
                    this.reconnectActiveDevices();
                }

                ((EasyTetherCoreManager) this.mCoreService.get()).setConnectingDeviceName(this.getDeviceName(deviceId));
                ((EasyTetherCoreManager) this.mCoreService.get()).setConnectMethod(connectMethod);
            }

            ChannelListener callback;
            if (connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG) {
                callback = this.viaDialogCallback;
            } else if (connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_ONLY_DETECT) {
                callback = this.detectCallback;
            } else if (connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC) {
                callback = this.automaticCallback;
            } else if (connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_OPEN_AUTO_CONNECT) {
                callback = this.openAutoConnectCallback;
            } else if (connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR) {
                if (((EasyTetherCoreManager) this.mCoreService.get()).isSameBandFlag()) {
                    this.mAutoConnectDeviceId = deviceId;
                    EasyTetherP2pLock.getInstance().preemptLock(this.p2pLockStateListener);
                } else {
                    Message message = ((EasyTetherCoreManager) this.mCoreService.get()).mHandler.obtainMessage(140);
                    message.obj = this.mContext.getString(R.string.celluar_tether_disconnect_WLAN_prompt);
                    ((EasyTetherCoreManager) this.mCoreService.get()).mHandler.sendMessage(message);
                    this.handleConnectingTimeout(deviceId);
                }
                return;

            } else {
                if (connectMethod == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_DISCONNECT_NETWORK) {
                    callback = this.disconnectCallback;
                } else {
                    callback = this.defaultChannelCallback;
                }

            }

            // Callbacks are delivered on the main executor, so the chosen listener runs on the
            // main thread.
            this.mChannelManager.createChannel(deviceId, targetService, clientChannelOptions, callback, this.mContext.getMainExecutor());
        } catch (Exception e) {
            Log.d("EasyTetherFrameworkManager", "createConnectionChannel: " + e);
            e.printStackTrace();
        }

    }

    /**
     * Opens a channel for service info with medium type 32 and serviceInfoCallback. It always uses
     * the default namespace, even for car peers, and unlike createLyraChannel it sets no device
     * state and arms no timeout.
     */
    private void connectServiceChannelCore(String deviceId) {
        ClientChannelOptions clientChannelOptions = new ClientChannelOptions();
        clientChannelOptions.setTrustLevel(16);
        clientChannelOptions.setConnectMediumType(32);
        ServiceName targetService = (new ServiceNameBuilder()).setIdentifier("LyraAccountApService").setNamespace("com.xiaomi.bluetooth").build();
        DefaultChannelListener3 callback = this.serviceInfoCallback;
        this.mChannelManager.createChannel(deviceId, targetService, clientChannelOptions, callback, this.mContext.getMainExecutor());
    }

    /**
     * Sets which peers the service listener discovers. Non-tablets watch pads, PCs, sound devices
     * and cars, and tablets watch phones and cars. Both roles use trusted types 1 and 2 and the
     * service identifier without a namespace. If an exception is thrown, the filter is returned
     * with whatever was set before it.
     */
    private DiscoveryFilter buildRegistrationInfo() {
        DiscoveryFilter discoveryFilter = new DiscoveryFilter();

        try {
            List deviceList = new ArrayList();
            List channelLists = new ArrayList();
            if (EasyTetherUtils.isNotTablet()) {
                deviceList.add(DeviceType.PAD.ordinal());
                deviceList.add(DeviceType.PC.ordinal());
                deviceList.add(DeviceType.SOUND.ordinal());
                deviceList.add(DeviceType.MI_AUTOMOTIVE.ordinal());
            } else if (EasyTetherUtils.isTablet()) {
                deviceList.add(DeviceType.PHONE.ordinal());
                deviceList.add(DeviceType.MI_AUTOMOTIVE.ordinal());
            }

            channelLists.add(1);
            channelLists.add(2);
            discoveryFilter.setServiceName((new ServiceNameBuilder()).setIdentifier("LyraAccountApService").build());
            discoveryFilter.setDeviceTypes(deviceList);
            discoveryFilter.setTrustedTypes(channelLists);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return discoveryFilter;
    }

    /**
     * A null mContext marks an object already torn down, so a second onDestroy returns early.
     * Service info is published once more while the managers are still registered, and the channel
     * manager is unregistered before the service listener. Only then are the context and core
     * reference dropped.
     */
    private void destroyBackendService() {
        try {
            if (this.mContext == null) {
                Log.d("EasyTetherFrameworkManager", "service is destroyed.");
                return;
            }

            Log.d("EasyTetherFrameworkManager", "destroyBackendService");
            this.sendServiceInfoUpdate();
            this.unregisterBackendChannelManager();
            this.unregisterBackendServiceListener();

            this.mContext = null;
            this.mCoreService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Answers true when byte 1, the message type, is 1, which is the type onChannelReceive2
     * handles as an open-hostapd request. A packet shorter than two bytes or an object of another
     * type throws, and the catch turns that into false.
     */
    public static boolean isSoftApOpenPacket(Object object) {
        try {
            ChannelPacketMessage packetMessage = (ChannelPacketMessage)object;
            Packet p = packetMessage.packet;
            if (p != null) {
                byte[] b = p.asBytes();
                if (b[1] == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Walks the length-prefixed fields of a type-3 packet without copying them. Example for
     * version 1, with an SSID of 4, a password of 8 and a BSSID of 17: the index goes 13, then 22,
     * then 40, and 42 <= length is required for the two frequency bytes. For version 0 the same
     * packet needs only 22 <= length.
     */
    private static boolean isHostapdInfoValid(byte[] content, byte protoVersion) {
        if (content.length < 9) {
            return false;
        }
        int index = 9 + (content[8] & 255);
        if (index >= content.length) {
            return false;
        }
        index += 1 + (content[index] & 255);
        if (protoVersion >= 1) {
            if (index >= content.length) {
                return false;
            }
            index += 1 + (content[index] & 255);
            return index + 2 <= content.length;
        }
        return index <= content.length;
    }

    /**
     * Reads a peer's service data: byte 0 is the version, byte 6 the flags, byte 8 the network cap
     * and byte 9 availability. Only version 2 and above is acted on, and earlier versions are just
     * logged. The device must already have an entry in mCelluarDeviceMap.
     */
    private void updateDeviceInfo(byte[] data, String deviceId) {
        CelluarTetherDeviceInfo deviceInfo = (CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId);
        byte networkCap = data[8];
        boolean isTethering = this.mIsTethering;
        String currentDevice = this.mCurrentDeviceId;
        boolean isPeerHotspotOn = false;
        Log.d("EasyTetherFrameworkManager", "updateDeviceInfo，deviceId: " + deviceId + " underlying network: " + networkCap + " isTethering: " + isTethering + " Current device: " + currentDevice + " remote device: " + deviceId + " version: " + data[0] + " currunt cap: " + deviceInfo.getNetworkCap());
        if (data[0] >= 2) {
            deviceInfo.setCelluarShared(true);
            // The state is relabelled before the new cap is stored, because the comparison needs
            // the old cap. This applies only to the device currently being tethered.
            if (deviceInfo.getNetworkCap() != data[8] && this.mIsTethering && deviceId.equals(this.mCurrentDeviceId)) {
                if (data[8] == EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_CELLULAR.ordinal()) {
                    this.setDeviceState(deviceId, EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_CELLUAR);
                }

                if (data[8] == EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_WIFI.ordinal()) {
                    this.setDeviceState(deviceId, EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_WIFI);
                }
            }

            deviceInfo.setNetworkCap(data[8]);
            // Availability only moves an entry from UNAVAILABLE to AVAILABLE. CONNECTING and
            // tethered states are left alone when the peer keeps reporting available.
            if (data[9] == 1) {
                if (deviceInfo.getState() == EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal()) {
                    deviceInfo.setState(EasyTetherUtils$CELLUAR_TETHER_STATE.AVAILABLE.ordinal());
                    deviceInfo.setAvailableFlag(1);
                    this.setDeviceState(deviceId, EasyTetherUtils$CELLUAR_TETHER_STATE.AVAILABLE);
                    Log.d("EasyTetherFrameworkManager", "deviceId: " + deviceId + ", Celluar tether is onLine....");
                }
            } else {
                // When a peer goes offline, a tethered session is disconnected. A pending connect
                // has its delayed 131 replaced by an immediate one through sendMessageToHandler.
                // The entry then becomes UNAVAILABLE and any pending 130 reconnect wait is
                // cancelled.
                if (deviceInfo.getState() != EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal()) {
                    deviceInfo.setAvailableFlag(0);
                    if (deviceInfo.getState() != EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_CELLUAR.ordinal() && deviceInfo.getState() != EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_WIFI.ordinal()) {
                        if (deviceInfo.getState() == EasyTetherUtils$CELLUAR_TETHER_STATE.CONNECTING.ordinal()) {
                            ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.removeMessages(131);
                            ((EasyTetherCoreManager)this.mCoreService.get()).sendMessageToHandler(131, 0, 0, deviceId);
                        }
                    } else {
                        this.disconnectDevice(deviceId);
                    }

                    deviceInfo.setState(EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal());
                    this.setDeviceState(deviceId, EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE);
                    ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.removeMessages(130);
                    Log.d("EasyTetherFrameworkManager", "deviceId: " + deviceId + ", Celluar tether is offLine....");
                }

            }

            // Tracked only for mCurrentDeviceId. For example, byte 6 equal to 3 has bit 2 set, so
            // the peer hotspot is on, and if that differs from the stored value during a tether,
            // scheduleReconnect runs.
            if (deviceId.equals(this.mCurrentDeviceId)) {
                isPeerHotspotOn = (data[6] & 2) != 0;
                if (this.isTethering() && this.mIsPeerHotspotOn != isPeerHotspotOn) {
                    this.scheduleReconnect();
                }

                this.mIsPeerHotspotOn = isPeerHotspotOn;
                Log.d("EasyTetherFrameworkManager", "peer hotspot is on? " + this.mIsPeerHotspotOn);
            }

        }
    }

    /**
     * Returns null when there is no active network or it has no link properties.
     */
    private String getActiveInterfaceName() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.mContext.getSystemService("connectivity");
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return null;
        } else {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
            return linkProperties == null ? null : linkProperties.getInterfaceName();
        }
    }

    /**
     * Builds link properties for the P2P interface: its IPv4 address with a /24 prefix, the given
     * DNS servers, and a route with a null prefix through p2pServer. It hands them to the core
     * manager with mode 0. An unresolvable address is printed, and nothing is sent.
     */
    private void applyDnsRoute(Collection dns, InetAddress p2pServer) {
        LinkProperties properties = new LinkProperties();

        try {
            byte[] ip = this.getIpv4Address(this.getP2pInterfaceName());
            InetAddress addr = InetAddress.getByAddress(ip);
            properties.addLinkAddress(new LinkAddress(addr, 24));
            properties.setDnsServers(dns);
            properties.addRoute(new RouteInfo((IpPrefix)null, p2pServer, (String)null, 1));
            if (this.mCoreService != null && this.mCoreService.get() != null) {
                ((EasyTetherCoreManager)this.mCoreService.get()).updateP2pLinkProperties(properties, 0);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }

    /**
     * Concatenates the 4-byte addresses of the active network's IPv4 DNS servers and skips IPv6
     * ones. For example, two IPv4 servers give 8 bytes, which the receiving type-11 handler splits
     * back into 4-byte chunks. With no IPv4 server the result is empty.
     */
    private byte[] getDnsServersBytes() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.mContext.getSystemService("connectivity");
        LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            for (InetAddress ia : linkProperties.getDnsServers()) {
                if (ia instanceof Inet4Address) {
                    outputStream.write(ia.getAddress());
                }
            }
        } catch (IOException e) {
            Log.e("EasyTetherFrameworkManager", "getDnsServerForCelluarShared: " + e);
        }

        return outputStream.toByteArray();
    }

    /**
     * Records the channel and its id and cancels the connect timeout. A device still CONNECTING is
     * reported connected. A device that went UNAVAILABLE meanwhile has the channel forgotten and
     * destroyed. Any other state keeps the channel recorded without reporting anything.
     */
    private void onChannelConnected(Channel channel) {
        this.mCurrentChannel = channel;
        this.mTetheringChannelId = channel.getChannelId();
        ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.removeMessages(131);
        if (((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(channel.getDeviceId())).getState() == EasyTetherUtils$CELLUAR_TETHER_STATE.CONNECTING.ordinal()) {
            this.notifyCellularTetherState(true, channel.getDeviceId());
            this.mIsTethering = true;
            this.mCurrentChannel = channel;
        } else if (((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(channel.getDeviceId())).getState() == EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal()) {
            this.mTetheringChannelId = -1;
            this.mCurrentChannel = null;
            this.mChannelManager.destroyChannel(channel.getChannelId());
        }

    }

    /**
     * Message 125 carries a connected icon and 126 a disconnected one. A null icon is only logged,
     * and no message is sent.
     */
    private void sendSystemUiMessage(boolean connected, DeviceIconMessage message) {
        Message msg;
        if (connected) {
            msg = ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.obtainMessage(125);
        } else {
            msg = ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.obtainMessage(126);
        }

        if (message != null) {
            msg.obj = message;
            ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.sendMessage(msg);
        } else {
            Log.d("EasyTetherFrameworkManager", "updateSystemUI: received null device icon info");
        }

    }

    /**
     * Looks up the pid among running processes on a cache miss and stores the last entry of its
     * package list. A pid that is not running returns null, is not cached, and is looked up again
     * next time.
     */
    private String resolvePackageName(int pid) {
        String packageName = (String)this.mPackageMap.get(pid);
        if (packageName == null) {
            ActivityManager activityManager = (ActivityManager)this.mContext.getSystemService("activity");
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null && appProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo processInfo : appProcesses) {
                    if (processInfo.pid == pid) {
                        this.mPackageMap.put(pid, processInfo.pkgList[processInfo.pkgList.length - 1]);
                        packageName = processInfo.pkgList[processInfo.pkgList.length - 1];
                        break;
                    }
                }
            }
        }

        return packageName;
    }

    /**
     * Sends the MAC text as a data packet over the channel recorded by a type-10 packet, and only
     * logs when there is none.
     */
    public void sendMacAddress(String macAddress) {
        if (this.mP2pChannel == null) {
            Log.e("EasyTetherFrameworkManager", "informCelluarTetherMacAddress: no available channel");
        } else {
            byte[] content = EasyTetherUtils.buildDataPacket(macAddress.getBytes(StandardCharsets.UTF_8));
            this.mP2pChannel.send(this.createPacket(content));
        }
    }

    /**
     * False without a networking manager, for a null id or for an unknown device. Otherwise true
     * only when the trusted device type is automotive.
     */
    public boolean isCarDevice(String deviceId) {
        boolean isCarDevice = false;
        if (this.mNetworkingManager == null) {
            return false;
        } else {
            if (deviceId != null) {
                TrustedDeviceInfo deviceInfo = this.mNetworkingManager.getTrustedDevice(deviceId);
                if (deviceInfo == null) {
                    isCarDevice = false;
                } else {
                    isCarDevice = deviceInfo.getDeviceType() == DeviceType.MI_AUTOMOTIVE.ordinal();
                }
            }

            return isCarDevice;
        }
    }

    public boolean isChannelActive() {
        return this.mCurrentChannel != null;
    }

    public boolean isRetryingState() {
        return this.mIsRetrying;
    }

    /**
     * Reports the entry's cellular-shared flag, not its tether state, and false when the device
     * has no entry.
     */
    public boolean isDeviceTethered(String deviceId) {
        return this.mCelluarDeviceMap.get(deviceId) != null ? ((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId)).isCelluarShared() : false;
    }

    /**
     * Decides whether a discovered peer can be offered. It needs the peer's service in the car or
     * default namespace, at least 9 bytes of service data and a matching build region, and it
     * feeds non-car data to updateDeviceInfo. Any exception returns false.
     */
    public boolean checkServiceCompatibility(TrustedDeviceInfo deviceInfo) {
        try {
            boolean isCarDevice = deviceInfo.getDeviceType() == DeviceType.MI_AUTOMOTIVE.ordinal();
            ServiceName serviceName = new ServiceName("com.xiaomi.bluetooth", "LyraAccountApService");
            if (isCarDevice) {
                serviceName = new ServiceName("com.mi.car.micarwifi", "LyraAccountApService");
            }

            BusinessServiceInfo serviceInfo = this.mNetworkingManager.getBusinessService(deviceInfo.getDeviceId(), serviceName);
            if (serviceInfo == null) {
                Log.e("EasyTetherFrameworkManager", "getServiceInfo fail.");
                return false;
            } else {
                byte[] serviceData = serviceInfo.getServiceData();
                if (serviceData.length < 9) {
                    Log.e("EasyTetherFrameworkManager", "serviceInfo length is error, length " + serviceData.length);
                    return false;
                } else {
                    String remoteRegion = this.mNetworkingManager.getPropertyValue(deviceInfo.getDeviceId(), PropertyType.PropBuildRegion.getIndex());
                    // With the SKU restriction on locally, an 11-byte service data means the peer
                    // also restricts, so the regions are only logged. Any other length falls back
                    // to requiring equal regions.
                    if (EasyTetherUtils.needOpenSkuRestrict()) {
                        Log.d("EasyTetherFrameworkManager", "local open SKU restrict.");
                        if (serviceData.length == 11) {
                            Log.d("EasyTetherFrameworkManager", "open sku restrict, local region = " + this.mLocalBuildRegion + ", remote region = " + remoteRegion);
                        } else {
                            Log.d("EasyTetherFrameworkManager", "remote not open SKU restrict.");
                            if (!this.mLocalBuildRegion.equals(remoteRegion)) {
                                Log.i("EasyTetherFrameworkManager", "BuildRegion is different, " + this.mLocalBuildRegion + " " + remoteRegion);
                                return false;
                            }
                        }
                    } else if (!this.mLocalBuildRegion.equals(remoteRegion)) {
                        Log.i("EasyTetherFrameworkManager", "BuildRegion is different, " + this.mLocalBuildRegion + " " + remoteRegion);
                        return false;
                    }

                    // Car peers are not parsed into mCelluarDeviceMap.
                    if (!isCarDevice) {
                        this.updateDeviceInfo(serviceData, deviceInfo.getDeviceId());
                    }

                    Log.d("EasyTetherFrameworkManager", "remoteDevice name " + deviceInfo.getDeviceName() + " Lyra auto connect " + serviceData[4] + " service online " + serviceData[5] + " offline reason " + serviceData[6] + " disable softap reson " + serviceData[7] + " network cap " + serviceData[8]);
                    // Byte 5 equal to 1 accepts the peer. Otherwise bit 1 of byte 6 rejects it,
                    // and so does an international build. For example, byte 5 = 0 with byte 6 = 2
                    // on a non-international build still returns true.
                    boolean isPowerOff = (serviceData[6] & 1) != 0;
                    if (serviceData[5] != 1) {
                        if (isPowerOff) {
                            return false;
                        }
                        if (Build.IS_INTERNATIONAL_BUILD) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isTethering() {
        return this.mIsTethering;
    }

    public boolean isDetectRequested() {
        return this.mIsPendingSoftApRetry;
    }

    /**
     * Reports a connect or disconnect for one device. It updates the system UI icon, the tether
     * flags and timing metrics, and the device's state in the core manager. It does nothing once
     * the core manager reference is gone.
     */
    public void notifyCellularTetherState(boolean isConnect, String deviceId) {
        if (this.mCoreService != null && this.mCoreService.get() != null) {
            DeviceIconMessage deviceIconInfo = new DeviceIconMessage();
            // Tablets build the icon fresh from the trusted device record. Non-tablets reuse the
            // icon that onWifiClientsChanged stored in mTetherDevices, and drop it on disconnect.
            if (this.mNetworkingManager != null && EasyTetherUtils.isTablet()) {
                TrustedDeviceInfo deviceInfo = this.mNetworkingManager.getTrustedDevice(deviceId);
                if (deviceInfo == null) {
                    Log.d("EasyTetherFrameworkManager", "can‘t get trusted device");
                } else {
                    deviceIconInfo.setDeviceId(deviceId);
                    deviceIconInfo.setDeviceType(deviceInfo.getDeviceType());
                    deviceIconInfo.setDeviceName(deviceInfo.getDeviceName());
                    deviceIconInfo.setStatus(isConnect ? 1 : 0);
                    this.sendSystemUiMessage(isConnect, deviceIconInfo);
                }
            }

            if (EasyTetherUtils.isNotTablet()) {
                deviceIconInfo = (DeviceIconMessage)this.mTetherDevices.get(deviceId);
                if (deviceIconInfo != null) {
                    deviceIconInfo.setStatus(isConnect ? 1 : 0);
                    this.sendSystemUiMessage(isConnect, deviceIconInfo);
                }

                if (!isConnect && this.mTetherDevices.containsKey(deviceId)) {
                    this.mTetherDevices.remove(deviceId);
                }
            }

            this.mIsTethering = isConnect;
            int underlyingNetwork = EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_NONE.ordinal();
            int availableFlag = 0;
            // Tablets label the tether by the peer's reported cap, non-tablets by their own local
            // cap. A CELLULAR cap becomes TETHERED_CELLUAR and WIFI becomes TETHERED_WIFI. NONE,
            // or a missing entry, changes no state, though mIsTethering is still set.
            if (!this.mCelluarDeviceMap.isEmpty() && this.mCelluarDeviceMap.get(deviceId) != null) {
                if (EasyTetherUtils.isTablet()) {
                    underlyingNetwork = ((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId)).getNetworkCap();
                } else if (EasyTetherUtils.isNotTablet()) {
                    EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP networkCap = EasyTetherUtils.getLocalNetworkCapability2(this.mContext, ((EasyTetherCoreManager)this.mCoreService.get()).getWifiManager(), ((EasyTetherCoreManager)this.mCoreService.get()).getConnectivityManager());
                    underlyingNetwork = networkCap.ordinal();
                }

                availableFlag = ((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId)).getAvailableFlag();
            }

            if (isConnect) {
                this.mIsTethering = true;
                this.mIsPeerSupported = false;
                if (underlyingNetwork == EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_CELLULAR.ordinal()) {
                    this.setDeviceState(deviceId, EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_CELLUAR);
                } else if (underlyingNetwork == EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_WIFI.ordinal()) {
                    this.setDeviceState(deviceId, EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_WIFI);
                }

                // The time to connect is reported once per attempt, then the start time and last
                // error are reset so a later reconnect does not report again.
                if (this.mConnectStartTime > 0L) {
                    long elapsed = SystemClock.elapsedRealtime() - this.mConnectStartTime;
                    EasyTetherUtils.trackFunctionEnable(this.mContext, elapsed, this.mCallingPkg, this.mLastErrorType);
                    this.mConnectStartTime = -1L;
                    this.mLastErrorType = -1;
                }

                if (EasyTetherUtils.isTablet()) {
                    this.mTetherStartTime = SystemClock.elapsedRealtime();
                }
            } else {
                // On disconnect, tablets keep a device whose flag says available as AVAILABLE,
                // while non-tablets always mark it UNAVAILABLE. The tether duration metric is
                // tablet-only.
                this.mIsTethering = false;
                this.mIsApMode = false;
                ((EasyTetherCoreManager)this.mCoreService.get()).setCelluarSharedEnabled(false);
                ((EasyTetherCoreManager)this.mCoreService.get()).recoveryDisabledNetwork();
                if (EasyTetherUtils.isTablet() && this.mTetherStartTime > 0L) {
                    long connectDuration = SystemClock.elapsedRealtime() - this.mTetherStartTime;
                    EasyTetherUtils.trackFunctionDisconnect(this.mIsPeerSupported, this.mDisconnectReason, connectDuration);
                    this.mTetherStartTime = -1L;
                }

                this.setDeviceState(deviceId, EasyTetherUtils.isTablet() ? (availableFlag == 1 ? EasyTetherUtils$CELLUAR_TETHER_STATE.AVAILABLE : EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE) : EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE);
            }

            Log.e("EasyTetherFrameworkManager", "notifyCelluarTetherState, isconnet: " + isConnect + " deviceID: " + deviceId + " underlying network: " + underlyingNetwork);
        }
    }

    /**
     * Locks on the class object, so packets are parsed one at a time across all instances. The
     * header is byte 0 version, byte 1 type and bytes 2 to 3 a big-endian length that is only
     * logged. For example, 01 03 00 2A gives version 1, type 3, length 42. Packets under 4 bytes
     * destroy the channel.
     */
    public void onChannelReceive2(Object object) {
        synchronized(EasyTetherFrameworkManager.class) {
            ChannelPacketMessage channelPacketMessage = (ChannelPacketMessage)object;
            Channel channel = channelPacketMessage.channel;
            Packet packet = channelPacketMessage.packet;
            Log.d("EasyTetherFrameworkManager", "onChannelReceive(): deviceId: " + channel.getDeviceId() + " channelId: " + channel.getChannelId() + " role: " + channel.getChannelRole() + " message: " + EasyTetherUtils.toHexString(packet.asBytes()));
            if (this.mCoreService != null && this.mCoreService.get() != null) {
                if (((EasyTetherCoreManager)this.mCoreService.get()).isSecureSpaceActive()) {
                    Log.d("EasyTetherFrameworkManager", "onChannelReceiveInternal: not support in secure space.");
                    this.mChannelManager.destroyChannel(channel.getChannelId());
                    return;
                }

                String remoteDeviceId = channel.getDeviceId();
                int channelId = channel.getChannelId();
                byte[] content = packet.asBytes();
                if (content == null || content.length < 4) {
                    Log.e("EasyTetherFrameworkManager", "onChannelReceive(): invalid packet length");
                    this.mChannelManager.destroyChannel(channel.getChannelId());
                    return;
                }
                byte protoVersion = content[0];
                byte messageType = content[1];
                short length = (short)(content[2] << 8 | content[3] & 255);
                Log.d("EasyTetherFrameworkManager", "onChannelReceive(): version: " + protoVersion + ", type: " + messageType + ", length: " + length);
                WifiManager wifiManager = ((EasyTetherCoreManager)this.mCoreService.get()).getWifiManager();
                int offset = 4;
                switch(messageType) {
                    // Open-hostapd request, handled only off-tablet. It needs autoOpen, band and
                    // connect method in bytes 4 to 6. A query message is sent first. An automatic
                    // request while the core manager reports P2P connected gets switch message 5
                    // and stops.
                    case 1: {
                        if (!EasyTetherUtils.isNotTablet()) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): rcv open hostapd msg, local device type is " + this.mLocalDeviceInfo.getDeviceType());
                            break;
                        }
                        if (content.length < 7) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): invalid open hostapd msg, length " + content.length);
                            this.mChannelManager.destroyChannel(channel.getChannelId());
                            break;
                        }
                        this.mIsSoftApOpening = true;
                        byte autoOpen = content[4];
                        byte band = content[5];
                        byte method = content[6];
                        Log.d("EasyTetherFrameworkManager", "onChannelReceive():  autoOpen: " + autoOpen + ", freq: " + band + ", connectMethod " + method);
                        channel.send(this.createPacket(EasyTetherUtils.buildQueryMessage()));
                        if (method == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC.ordinal()) {
                            if (((EasyTetherCoreManager)this.mCoreService.get()).mP2pConnected) {
                                Log.w("EasyTetherFrameworkManager", "phone is using car softap, disable auto connect.");
                                channel.send(this.createPacket(EasyTetherUtils.buildSwitchMessage((byte)5)));
                                return;
                            }
                        }

                        // autoOpen 0 leaves the auto-connect setting alone, 1 turns it on and any
                        // other value turns it off. Each change republishes the service data.
                        if (autoOpen != 0) {
                            boolean newState = autoOpen == 1;
                            EasyTetherUtils.sendAutoConnectState(this.mContext, newState);
                            this.sendServiceInfoUpdate();
                            Log.d("EasyTetherFrameworkManager", "onChannelReceive(): send autoconnect command " + newState);
                        }

                        EasyTetherStartCallback apCallback;
                        // The values 13 and 12 are the platform's enabled and enabling soft AP
                        // states. When the AP is in neither, it is started with a callback that
                        // keeps the channel, device and method. On success nothing more is sent
                        // from here.
                        if (wifiManager.getWifiApState() != 13 && wifiManager.getWifiApState() != 12) {
                            apCallback = new EasyTetherStartCallback(this, channel, remoteDeviceId, method);
                            this.mLocalDeviceInfo = this.mNetworkingManager.getLocalDevice();
                            String softapName = this.mLocalDeviceInfo.getDeviceName();
                            boolean isSuccess = ((EasyTetherCoreManager)this.mCoreService.get()).enableHotspot(softapName, band, method, apCallback);
                            if (!isSuccess) {
                                Log.e("EasyTetherFrameworkManager", "setSoftApConfiguration failed. ");
                                channel.send(this.createPacket(EasyTetherUtils.buildSwitchMessage((byte)0)));
                                this.mIsSoftApOpening = false;
                                if (this.mCoreService != null && this.mCoreService.get() != null) {
                                    ((EasyTetherCoreManager)this.mCoreService.get()).scheduleWifiInfoCheck();
                                }
                            }
                            break;
                        }

                        // When the AP is already up or coming up, hostapd info is sent at once,
                        // with auto-open 1 or 2, the battery level, mSoftApFreq and band 0.
                        Log.d("EasyTetherFrameworkManager", "softap is enabled or enabling.");
                        channel.send(this.createPacket(EasyTetherUtils.buildHostapdInfoMessage(wifiManager.getSoftApConfiguration(), ((EasyTetherCoreManager)this.mCoreService.get()).isAutoOpenHostapd() ? (byte)1 : 2, (byte)((EasyTetherCoreManager)this.mCoreService.get()).getBatteryLevel(), this.mSoftApFreq, 0)));
                        this.mIsSoftApOpening = false;
                        if (this.mCoreService != null && this.mCoreService.get() != null) {
                            ((EasyTetherCoreManager)this.mCoreService.get()).scheduleWifiInfoCheck();
                        }

                        return;
                    }
                    case 2:
                        Log.d("EasyTetherFrameworkManager", "receive open hostapd request, wifi is opening");
                        return;
                    // Hostapd info from a peer. Outside AP mode the channel is destroyed at once,
                    // since the bytes are already in content. The packet must pass
                    // isHostapdInfoValid, message 123 is cancelled, and only car peers or a local
                    // tablet go on to parse it.
                    case 3: {
                        if (!this.mIsApMode) {
                            this.mChannelManager.destroyChannel(channel.getChannelId());
                        }

                        if (!isHostapdInfoValid(content, protoVersion)) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): invalid hostapd info, length " + content.length);
                            break;
                        }

                        Handler handler = ((EasyTetherCoreManager)this.mCoreService.get()).mHandler;
                        handler.removeMessages(123);
                        if (!this.isCarDevice(remoteDeviceId) && !EasyTetherUtils.isTablet()) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): the device is not pad.");
                            break;
                        }
                        // Layout: ssid length/ssid, password length/password, then (version >= 1) bssid length/bssid and freq, then hidden flag
                        int packetLength = content.length;
                        short ssidLength = (short)(content[8] & 255);
                        String ssid = new String(content, 9, ssidLength, StandardCharsets.UTF_8);
                        int passwordLengthIndex = ssidLength + 9;
                        int passwordLength = content[passwordLengthIndex] & 255;
                        int index = passwordLengthIndex + 1;
                        String password = new String(content, index, passwordLength, StandardCharsets.UTF_8);
                        byte encryptType = content[6];
                        int bssidLen;
                        short freq;
                        String bssid;
                        byte band;
                        if (protoVersion >= 1) {
                            int bssidLenIndex = index + passwordLength;
                            bssidLen = content[bssidLenIndex] & 255;
                            int bssidIndex = bssidLenIndex + 1;
                            if (bssidLen == 0) {
                                bssid = null;
                            } else {
                                bssid = new String(content, bssidIndex, bssidLen, StandardCharsets.UTF_8);
                            }

                            index = bssidIndex + bssidLen;
                            freq = (short)(content[index] << 8 | content[index + 1] & 255);
                            band = content[7];
                        } else {
                            bssidLen = 0;
                            band = 0;
                            bssid = null;
                            freq = 0;
                        }

                        index += 2;
                        int hiddenSsidIndex = index;
                        boolean isHiddenSsid;
                        if (hiddenSsidIndex < packetLength) {
                            isHiddenSsid = content[hiddenSsidIndex] == 1;
                        } else {
                            isHiddenSsid = true;
                        }

                        Log.d("EasyTetherFrameworkManager", "onChannelReceive(): recv hostapd info, version " + protoVersion + " type " + messageType + " length " + length + " autoOpen " + content[4] + " battery " + content[5] + " encryptType " + encryptType + " band " + band + " ssidLength " + content[8] + " bssidLen " + bssidLen + " freq " + freq + " isHiddenSsid " + isHiddenSsid + " deviceid:" + remoteDeviceId + " phonecar deviceid: " + ((EasyTetherCoreManager)this.mCoreService.get()).getPhoneCarDeviceId());
                        // A peer recorded as the phone-car device never starts an AP connect. Its
                        // config is saved only when a BSSID is present and message 139 is pending,
                        // and then 139 is cancelled.
                        if (TextUtils.equals(((EasyTetherCoreManager)this.mCoreService.get()).getPhoneCarDeviceId(), remoteDeviceId)) {
                            if (!TextUtils.isEmpty(bssid)) {
                                if (((EasyTetherCoreManager)this.mCoreService.get()).mHandler.hasMessages(139)) {
                                    ((EasyTetherCoreManager)this.mCoreService.get()).saveP2pConfig(remoteDeviceId, this.getDeviceName(remoteDeviceId), ssid, password, encryptType, bssid, band);
                                    ((EasyTetherCoreManager)this.mCoreService.get()).updateP2pLinkProperties((LinkProperties)null, 1);
                                    ((EasyTetherCoreManager)this.mCoreService.get()).updateConnectedDevice(remoteDeviceId);
                                    if (((EasyTetherCoreManager)this.mCoreService.get()).getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG) {
                                        ((EasyTetherCoreManager)this.mCoreService.get()).showStatusBarMessage(this.mContext.getString(R.string.easy_tether_statusbar_dialog_connected_title), true);
                                    }

                                    ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.removeMessages(139);
                                }
                            }
                            break;
                        }
                        // AP mode joins through connectHotspotWithGC using only SSID and password.
                        // Otherwise startConnectingAp gets every parsed field.
                        if (!this.mIsApMode) {
                            ((EasyTetherCoreManager)this.mCoreService.get()).startConnectingAp(remoteDeviceId, ssid, password, encryptType, bssid, freq, band, isHiddenSsid);
                        } else {
                            ((EasyTetherCoreManager)this.mCoreService.get()).connectHotspotWithGC(remoteDeviceId, ssid, password);
                        }
                        break;
                    }
                    // AP failure report with the reason in byte 4. Reason 5 ends here. Any other
                    // reason is posted as 123 with arg1 1 and the reason masked to 0 to 255.
                    case 4: {
                        if (content.length < 5) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): invalid ap fail msg, length " + content.length);
                            this.mChannelManager.destroyChannel(channel.getChannelId());
                            break;
                        }
                        Log.d("EasyTetherFrameworkManager", "onChannelReceive(): recv ap fail msg, reason " + content[4]);
                        this.mChannelManager.destroyChannel(channel.getChannelId());
                        byte reason = content[4];
                        if (reason != 5) {
                            ((EasyTetherCoreManager)this.mCoreService.get()).sendMessageToHandler(123, 1, reason & 0xff, remoteDeviceId);
                        }
                        break;
                    }
                    // A network capability request is answered only off-tablet, with the local cap
                    // and 1 or 0 for whether a tether is active.
                    case 6:
                        Log.d("EasyTetherFrameworkManager", "onChannelReceive(): TYPE_REQUEST_PHONE_NETWORK_CAPABILITY");
                        if (!EasyTetherUtils.isNotTablet()) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): pad recv request network cap, error.");
                            return;
                        }

                        channel.send(this.createPacket(EasyTetherUtils.buildNetworkCapMessage(EasyTetherUtils.getLocalNetworkCapability2(this.mContext, ((EasyTetherCoreManager)this.mCoreService.get()).getWifiManager(), ((EasyTetherCoreManager)this.mCoreService.get()).getConnectivityManager()), this.mIsTethering ? 1 : 0)));
                        break;
                    // Network cap response. Version 2 and above must carry byte 5, the flag for
                    // being connected to a peer, so the minimum length is 6 rather than 5. Only a
                    // cellular cap continues, and bytes 4 and 7 of the peer's service data are
                    // read only when present.
                    case 7: {
                        if (content.length < (protoVersion >= 2 ? 6 : 5)) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): invalid network cap msg, length " + content.length);
                            this.mChannelManager.destroyChannel(channel.getChannelId());
                            return;
                        }
                        Log.d("EasyTetherFrameworkManager", "onChannelReceive(): TYPE_RSP_PHONE_NETWORK_CAPABILITY: " + content[4]);
                        this.mChannelManager.destroyChannel(channel.getChannelId());
                        boolean isCarDevice = this.isCarDevice(remoteDeviceId);
                        if (!isCarDevice && !EasyTetherUtils.isTablet()) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): phone recv response network cap, error.");
                            return;
                        }

                        if (content[4] != (byte)EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_CELLULAR.ordinal()) {
                            Log.d("EasyTetherFrameworkManager", "onChannelReceive(): " + (isCarDevice ? "car" : "phone") + " current network is " + content[4] + ", no dialog or auto connect.");
                            return;
                        }

                        ServiceName serviceName = new ServiceName(isCarDevice ? "com.mi.car.micarwifi" : "com.xiaomi.bluetooth", "LyraAccountApService");
                        BusinessServiceInfo serviceInfo = this.mNetworkingManager.getBusinessService(remoteDeviceId, serviceName);
                        if (serviceInfo == null) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): getServiceInfo fail.");
                            return;
                        }

                        byte[] serviceData = serviceInfo.getServiceData();
                        byte autoConnect = 0;
                        byte disableSoftApReason = 0;
                        if (serviceData.length > 4) {
                            autoConnect = serviceData[4];
                        }
                        if (serviceData.length > 7) {
                            disableSoftApReason = serviceData[7];
                        }

                        if (disableSoftApReason == (byte)EasyTetherUtils$EASY_TETHER_DISABLE_SOFTAP_REASON.DISABLE_REASON_USER.ordinal()) {
                            Log.i("EasyTetherFrameworkManager", "last easy tether ap disabled by user, no dialog or auto connect.");
                            break;
                        }

                        byte connectedToPeer = 0;
                        boolean isSuppportCelluarShared = false;
                        if (protoVersion >= 2 && ((EasyTetherCoreManager)this.mCoreService.get()).mCelluarSharedSupported) {
                            connectedToPeer = content[5];
                            isSuppportCelluarShared = true;
                        }

                        Log.d("EasyTetherFrameworkManager", "onChannelReceive(): get phone network type " + content[4] + " remoteSupportAutoConnect " + autoConnect + " disableSoftApReason " + disableSoftApReason + " isSuppportCelluarShared: " + isSuppportCelluarShared + " isTethering: " + this.mIsTethering + " isP2ptethering: " + connectedToPeer);
                        ((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(remoteDeviceId)).setCelluarShared(isSuppportCelluarShared);
                        // handlePeerDeviceInfo runs when the peer cannot share cellular. It also
                        // runs when nothing is tethered, the peer is not connected to another
                        // device, local support is on and the device is above UNAVAILABLE. For
                        // example, a version-1 packet always qualifies, because the shared flag
                        // stays false.
                        if (!isSuppportCelluarShared || !this.mIsTethering && connectedToPeer == 0 && this.mIsLocalSupported && ((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(remoteDeviceId)).getState() > EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal()) {
                            ((EasyTetherCoreManager)this.mCoreService.get()).handlePeerDeviceInfo(remoteDeviceId, autoConnect);
                        }
                        break;
                    }
                    // The peer asks for auto connect, so the setting is enabled and republished
                    // after the channel is closed.
                    case 8:
                        this.mChannelManager.destroyChannel(channel.getChannelId());
                        EasyTetherUtils.sendAutoConnectState(this.mContext, true);
                        this.sendServiceInfoUpdate();
                        Log.d("EasyTetherFrameworkManager", "onChannelReceive(): open auto connect switch.");
                        break;
                    // Hotspot state request, handled only off-tablet. hotspotIdle is 1 when the AP
                    // is disabled, the platform state 11. The result is 0 when byte 5 names a lock
                    // state other than the current one, 2 without the same-band flag, and 1
                    // otherwise.
                    case 9: {
                        if (!EasyTetherUtils.isNotTablet()) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): rcv open hostapd msg, local device type is " + this.mLocalDeviceInfo.getDeviceType());
                            break;
                        }
                        if (content.length < 6) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): invalid hotspot state request, length " + content.length);
                            this.mChannelManager.destroyChannel(channelId);
                            break;
                        }
                        byte hotspotIdle = (byte)(wifiManager.getWifiApState() == 11 ? 1 : 0);
                        byte lockState = content[5];
                        int hotspotResult;
                        if (lockState != 0 && lockState != EasyTetherP2pLock.getInstance().getLockState()) {
                            hotspotResult = 0;
                        } else if (!((EasyTetherCoreManager)this.mCoreService.get()).isSameBandFlag()) {
                            hotspotResult = 2;
                        } else {
                            hotspotResult = 1;
                        }
                        boolean hasPhoneCarConnection = !TextUtils.isEmpty(((EasyTetherCoreManager)this.mCoreService.get()).getPhoneCarDeviceId());
                        channel.send(this.createPacket(EasyTetherUtils.buildHotspotStateMessage(hotspotIdle, (byte)hotspotResult, hasPhoneCarConnection)));
                        // With result 1 and no phone-car link, a disabled AP that was not yet
                        // requested keeps the channel and takes the P2P lock. An AP that is up or
                        // coming up gets hostapd info. In any other AP state the channel is left
                        // open. Every other result closes it.
                        if (!hasPhoneCarConnection && hotspotResult == 1) {
                            if (wifiManager.getWifiApState() == 11 && !this.mSoftApRequested) {
                                this.mSoftApRequested = true;
                                this.mHotspotChannelId = channelId;
                                this.mAutoConnectDeviceId = remoteDeviceId;
                                EasyTetherP2pLock.getInstance().preemptLock(this.p2pLockStateListener);
                                break;
                            }
                            if (wifiManager.getWifiApState() != 13 && wifiManager.getWifiApState() != 12) {
                                break;
                            }
                            channel.send(this.createPacket(EasyTetherUtils.buildHostapdInfoMessage(wifiManager.getSoftApConfiguration(), !((EasyTetherCoreManager)this.mCoreService.get()).isAutoOpenHostapd() ? (byte)2 : (byte)1, (byte)((EasyTetherCoreManager)this.mCoreService.get()).getBatteryLevel(), this.mSoftApFreq, 0)));
                            this.mIsSoftApOpening = false;
                            if (this.mCoreService != null && this.mCoreService.get() != null) {
                                ((EasyTetherCoreManager)this.mCoreService.get()).scheduleWifiInfoCheck();
                            }
                            break;
                        }
                        this.mChannelManager.destroyChannel(channelId);
                        break;
                    }
                    // Its place in the switch does not affect matching, and it ends with break, so
                    // nothing falls into case 10.
                    default:
                        Log.d("EasyTetherFrameworkManager", "onChannelReceive(): unknown message type " + messageType);
                        this.mChannelManager.destroyChannel(channel.getChannelId());
                        break;
                    // Byte 4 equal to 0 enters AP mode and keeps this channel for sendMacAddress,
                    // and any other value leaves AP mode. Only a 7-byte packet is checked further.
                    // Byte 6 equal to 1 unwinds the attempt, as does byte 5 equal to 0 or 2, each
                    // with its own toast.
                    case 10:
                        if (content.length > 4) {
                            if (content[4] == 0) {
                                ((EasyTetherCoreManager)this.mCoreService.get()).requestP2pDevice();
                                Log.d("EasyTetherFrameworkManager", "requestP2pDeviceInfo: ");
                                this.mIsApMode = true;
                                this.mIsPeerHotspotOn = true;
                                this.mP2pChannel = channel;
                            } else {
                                this.mIsApMode = false;
                            }

                            if (content.length != 7) {
                                break;
                            }

                            if (content[6] == 1) {
                                ((EasyTetherCoreManager)this.mCoreService.get()).showToast(this.mContext.getString(R.string.celluar_tether_disconnect_notify));
                                this.handleConnectingTimeout(remoteDeviceId);
                            } else {
                                if (content[5] == 0) {
                                    ((EasyTetherCoreManager)this.mCoreService.get()).showToast(this.mContext.getString(R.string.device_busy_notify));
                                    this.handleConnectingTimeout(remoteDeviceId);
                                    break;
                                }

                                if (content[5] == 2) {
                                    ((EasyTetherCoreManager)this.mCoreService.get()).showToast(this.mContext.getString(R.string.celluar_tether_disconnect_notify_phone_connected_WLAN));
                                    this.handleConnectingTimeout(remoteDeviceId);
                                }
                            }
                        }
                        break;
                    // The session is established. Both roles record the channel and clear the
                    // retry flags, but only a tablet installs routes. The bytes after the header
                    // are read as 4-byte IPv4 DNS addresses and any trailing partial chunk is
                    // ignored. For example, 13 bytes give addresses at 4 and 8.
                    case 11: {
                        this.onChannelConnected(channel);
                        this.mIsRetrying = false;
                        this.mIsReconnecting = false;
                        this.mIsPeerHotspotOn = false;
                        if (!EasyTetherUtils.isTablet()) {
                            Log.e("EasyTetherFrameworkManager", "onChannelReceive(): phone recv response network cap, error.");
                            return;
                        }

                        ArrayList dns = new ArrayList();
                        if (content.length > 4) {
                            while (true) {
                                int end = offset + 4;
                                try {
                                    if (end <= content.length) {
                                        dns.add(InetAddress.getByAddress(Arrays.copyOfRange(content, offset, end)));
                                        offset = end;
                                        continue;
                                    }
                                    // The default route goes through the peer address taken from
                                    // the current channel's info, which onChannelConnected has
                                    // just set.
                                    this.applyDnsRoute(dns, InetAddress.getByName(this.mCurrentChannel.getChannelInfo().getAddress()));
                                    break;
                                } catch (UnknownHostException e) {
                                    Log.d("EasyTetherFrameworkManager", "error: " + this.mCurrentChannel.getChannelInfo().getAddress());
                                    return;
                                }
                            }
                        }
                        break;
                    }
                    // MAC announcement, handled only off-tablet. The packet is decoded as text
                    // with the platform charset and the first four characters are dropped. isFirst
                    // is read before the insert, so it is true when no device is connected yet.
                    // Message 127 is restarted 10 s ahead on every announcement.
                    case 12: {
                        if (EasyTetherUtils.isTablet()) {
                            Log.e("EasyTetherFrameworkManager", "pad recv TYPE_UPDATE_P2P_MACADDRESS_MESSAGE.");
                            return;
                        }

                        this.mChannelManager.destroyChannel(channel.getChannelId());
                        if (content.length > 4) {
                            String macAddress = new String(content);
                            macAddress = macAddress.substring(4);
                            boolean isFirst = this.mConnectedMapping.isEmpty();
                            this.mPendingMapping.put(remoteDeviceId, macAddress);
                            ((EasyTetherCoreManager)this.mCoreService.get()).updateCelluarSharedMacAddress(macAddress, true, isFirst);
                            ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.removeMessages(127);
                            Message message = ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.obtainMessage(127);
                            ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.sendMessageDelayed(message, 10000L);
                        }
                        break;
                    }
                    // Tablet only. Byte 4 equal to 0 marks the peer and disconnects it.
                    case 14:
                        if (EasyTetherUtils.isNotTablet()) {
                            return;
                        }

                        this.mChannelManager.destroyChannel(channelId);
                        if (content.length > 4) {
                            this.mIsPeerSupported = content[4] == 0;
                            if (this.mIsPeerSupported) {
                                this.disconnectDevice(remoteDeviceId);
                            }
                        }
                        break;
                    // The initial message is answered only when the core connect method is
                    // AUTOMATIC or message 139 is pending. Otherwise the channel is closed.
                    case 16:
                        if (((EasyTetherCoreManager)this.mCoreService.get()).getConnectMethod() != EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC && !((EasyTetherCoreManager)this.mCoreService.get()).mHandler.hasMessages(139)) {
                            this.mChannelManager.destroyChannel(channelId);
                            break;
                        }
                        channel.send(this.createPacket(EasyTetherUtils.buildInitialMessage()));
                        break;
                }

                return;
            } else {
                Log.e("EasyTetherFrameworkManager", "core service is null");
            }
        }
    }

    /**
     * Reconciles announced MACs with the soft AP client list, dropping departed devices before
     * promoting new ones. Removing while iterating is allowed because both maps are
     * ConcurrentHashMap, whose iterators tolerate it. For example, pending {A: m} with client m
     * moves A to connected, stores its icon and reports it connected.
     */
    public void onWifiClientsChanged(List clients) {
        if (!this.mIsMonitoringPaused) {
            if (!this.mPendingMapping.isEmpty() || !this.mConnectedMapping.isEmpty()) {
                List<String> clientList = new ArrayList();
                for (WifiClient client : (List<WifiClient>) clients) {
                    clientList.add(client.getMacAddress().toString());
                }

                for (Map.Entry entry : (Set<Map.Entry>) this.mConnectedMapping.entrySet()) {
                    if (!clientList.contains(entry.getValue())) {
                        this.mConnectedMapping.remove(entry.getKey());
                        this.notifyCellularTetherState(false, (String)entry.getKey());
                        ((EasyTetherCoreManager)this.mCoreService.get()).updateCelluarSharedMacAddress((String)entry.getValue(), false, false);
                        Log.d("EasyTetherFrameworkManager", "device : " + (String)entry.getKey() + " has disconnected...");
                        this.mTetherDevices.remove(entry.getKey());
                    }
                }

                for (Map.Entry entry : (Set<Map.Entry>) this.mPendingMapping.entrySet()) {
                    if (clientList.contains(entry.getValue())) {
                        this.mPendingMapping.remove(entry.getKey());
                        this.mConnectedMapping.put((String)entry.getKey(), (String)entry.getValue());
                        Log.d("EasyTetherFrameworkManager", "device : " + (String)entry.getKey() + " has connected...");
                        if (this.mTetherDevices.get(entry.getKey()) == null) {
                            this.mTetherDevices.put((String)entry.getKey(), this.buildDeviceInfo((String)entry.getKey()));
                            this.notifyCellularTetherState(true, (String)entry.getKey());
                        }
                    }
                }

                // Afterwards mIsTethering simply reflects whether any peer is in
                // mConnectedMapping.
                if (this.mConnectedMapping.isEmpty()) {
                    this.mIsTethering = false;
                } else {
                    this.mIsTethering = true;
                }

            }
        }
    }

    public void onCreate() {
        Log.d("EasyTetherFrameworkManager", "onCreate");
        this.registerBackendServices();
    }

    /**
     * Covers a peer that got an icon but never reached mConnectedMapping. Confirmed peers are left
     * to onWifiClientsChanged.
     */
    public void onDeviceDisconnected(String deviceId) {
        if (!this.mConnectedMapping.containsKey(deviceId) && this.mTetherDevices.containsKey(deviceId)) {
            this.notifyCellularTetherState(false, deviceId);
            this.mTetherDevices.remove(deviceId);
        }

    }

    /**
     * Removes each confirmed peer, reports it disconnected, withdraws its MAC from the core
     * manager and drops its icon. Pending MACs are not touched.
     */
    public void disconnectAllDevices() {
        for (Map.Entry entry : (Set<Map.Entry>) this.mConnectedMapping.entrySet()) {
            this.mConnectedMapping.remove(entry.getKey());
            this.notifyCellularTetherState(false, (String)entry.getKey());
            ((EasyTetherCoreManager)this.mCoreService.get()).updateCelluarSharedMacAddress((String)entry.getValue(), false, false);
            this.mTetherDevices.remove(entry.getKey());
            Log.d("EasyTetherFrameworkManager", "device : " + (String)entry.getKey() + " has disconnected...");
        }

    }

    /**
     * Acts only when the state changes: 0 while supported, or 1 while unsupported. Any other value
     * only logs. Turning support off first tears down active sessions, then rederives every entry
     * that is not UNAVAILABLE, which now reports UNAVAILABLE. Turning it on pushes each entry
     * above UNAVAILABLE again.
     */
    public void onLocalStateChange() {
        int state = ((EasyTetherCoreManager)this.mCoreService.get()).getCelluarTetherEnableState();
        if (state == 0 && this.mIsLocalSupported) {
            this.mIsLocalSupported = false;
            if (this.isTethering()) {
                this.reconnectActiveDevices();
            }

            for (Map.Entry entry : (Set<Map.Entry>) this.mCelluarDeviceMap.entrySet()) {
                if (((CelluarTetherDeviceInfo)entry.getValue()).getState() != EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal()) {
                    this.setDeviceState(((CelluarTetherDeviceInfo)entry.getValue()).getDeviceId(), (EasyTetherUtils$CELLUAR_TETHER_STATE)null);
                }
            }
        } else if (state == 1 && !this.mIsLocalSupported) {
            this.mIsLocalSupported = true;
            for (Map.Entry entry : (Set<Map.Entry>) this.mCelluarDeviceMap.entrySet()) {
                if (((CelluarTetherDeviceInfo)entry.getValue()).getState() > EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal()) {
                    this.setDeviceState(((CelluarTetherDeviceInfo)entry.getValue()).getDeviceId(), (EasyTetherUtils$CELLUAR_TETHER_STATE)null);
                }
            }
        }

        Log.d("EasyTetherFrameworkManager", "onLocalStateChange: " + state + ", isSupport: " + this.mIsLocalSupported);
    }

    /**
     * If the connect timeout is still pending in AP mode, leaving the page ends the wait early. It
     * calls updateP2pLinkProperties(null, 0), cancels the timeout and reports the current device
     * connected.
     */
    public void onPageSuspended() {
        this.mIsForeground = false;
        if (((EasyTetherCoreManager)this.mCoreService.get()).mHandler.hasMessages(131) && this.mIsApMode) {
            ((EasyTetherCoreManager)this.mCoreService.get()).updateP2pLinkProperties((LinkProperties)null, 0);
            ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.removeMessages(131);
            this.notifyCellularTetherState(true, this.mCurrentDeviceId);
        }

    }

    /**
     * First replays a deferred connect once no tethering channel remains. During a tether, a Wi-Fi
     * state other than 3 (enabled), an AP state other than 11 (disabled) or a peer-supported flag
     * ends the session. Otherwise it runs its half of the 130/133 handshake with
     * scheduleReconnect.
     */
    public void onPageResumed() {
        this.mIsForeground = true;
        if (this.mIsPendingConnect && this.mTetheringChannelId == -1) {
            this.mIsPendingConnect = false;
            this.connectHotspotForEasyTether2(this.mPendingDeviceId, this.mConnectMethod);
        }

        if (this.isTethering()) {
            WifiManager wifiManager = ((EasyTetherCoreManager)this.mCoreService.get()).getWifiManager();
            Log.d("EasyTetherFrameworkManager", "wifi state: " + wifiManager.getWifiState() + ", ap state: " + wifiManager.getWifiApState());
            if (wifiManager.getWifiState() != 3 || wifiManager.getWifiApState() != 11 || this.mIsPeerSupported) {
                this.mIsTethering = false;
                this.mIsApMode = false;
                this.notifyCellularTetherState(false, this.mCurrentDeviceId);
                Log.d("EasyTetherFrameworkManager", "P2p disconnect due to disabled wifi or enabled softap...");
            } else if (!this.mIsRetrying) {
                if (((EasyTetherCoreManager)this.mCoreService.get()).mHandler.hasMessages(133)) {
                    ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.removeMessages(133);
                    this.mIsRetrying = true;
                    this.connectHotspotForEasyTether2(this.mCurrentDeviceId, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR);
                    Log.d("EasyTetherFrameworkManager", "listen p2p passive disconnect and hotspot disabled，retry reconnect.... ");
                } else if (!((EasyTetherCoreManager)this.mCoreService.get()).mHandler.hasMessages(130)) {
                    Message message = ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.obtainMessage(130);
                    message.obj = this.mCurrentDeviceId;
                    ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.sendMessageDelayed(message, 10000L);
                    Log.d("EasyTetherFrameworkManager", "p2p has disabled, waiting reconnect within 10s... ");
                }
            }

        }
    }

    /**
     * Keeps at most one timeout pending: any earlier 131 is removed before a new one carrying the
     * device id is posted 20 s ahead.
     */
    public void scheduleConnectTimeout(String deviceId) {
        if (this.mCoreService != null && this.mCoreService.get() != null) {
            ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.removeMessages(131);
            Message message = ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.obtainMessage(131);
            message.obj = deviceId;
            ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.sendMessageDelayed(message, 20000L);
        }
    }

    public void connectForDetect(String deviceId) {
        this.createConnectionChannel(deviceId, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_ONLY_DETECT);
    }

    /**
     * Drops every pending MAC, and reports a disconnect for each device that already had an icon.
     */
    public void clearPendingDevices() {
        for (Map.Entry entry : (Set<Map.Entry>) this.mPendingMapping.entrySet()) {
            this.mPendingMapping.remove(entry.getKey());
            if (this.mTetherDevices.containsKey(entry.getKey())) {
                this.notifyCellularTetherState(false, (String)entry.getKey());
                this.mTetherDevices.remove(entry.getKey());
            }
        }

    }

    /**
     * Registers the server-side listener on the service name that unregisterBackendChannelManager
     * removes, and adds a death callback. A null instance fails requireNonNull, and that or any
     * other exception resets the field and returns false.
     */
    boolean registerBackendChannelManager() {
        Log.d("EasyTetherFrameworkManager", "registerBackendChannelManager()");
        if (this.mChannelManager != null) {
            Log.d("EasyTetherFrameworkManager", "registerBackendChannelManager already registered.");
            return true;
        } else {
            ServiceName serviceName = (new ServiceNameBuilder()).setIdentifier("LyraAccountApService").setNamespace("com.xiaomi.bluetooth").build();

            try {
                this.mChannelManager = ChannelManager.getInstance(this.mContext);
                Objects.requireNonNull(this.mChannelManager);
                ServerChannelOptions serverChannelOptions = new ServerChannelOptions(16);
                this.mChannelManager.registerChannelListener(serviceName, serverChannelOptions, this.channelManagerCallback, this.mContext.getMainExecutor());
                this.mChannelManager.registerDeathCallback(this.deathCallback);
                Log.d("EasyTetherFrameworkManager", "register ChannelManager and death Callback.");
                return true;
            } catch (Exception e) {
                this.mChannelManager = null;
                Log.e("EasyTetherFrameworkManager", "registerBackendChannelManager Caught Exception: " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Leaves AP mode before treating the request as a failed connect.
     */
    public void onDisconnectRequest(String devId) {
        this.mIsApMode = false;
        this.handleConnectFailed(devId);
    }

    /**
     * A failed retry only ends the session. A failed first attempt also frees the lock, disables
     * sharing, restores networks, shows CONNECTERROR, then rederives the state and reports the
     * attempt with duration -1.
     */
    public void handleConnectFailed(String deviceId) {
        if (this.mIsRetrying) {
            Log.d("EasyTetherFrameworkManager", "retry connect failed, stop ");
            this.mIsTethering = false;
            this.mIsRetrying = false;
            this.notifyCellularTetherState(false, deviceId);
        } else {
            this.stopWifiStateMonitor();
            ((EasyTetherCoreManager)this.mCoreService.get()).setCelluarSharedEnabled(false);
            ((EasyTetherCoreManager)this.mCoreService.get()).recoveryDisabledNetwork();
            this.setDeviceState(this.mCurrentDeviceId, EasyTetherUtils$CELLUAR_TETHER_STATE.CONNECTERROR);
            this.setDeviceState(this.mCurrentDeviceId, (EasyTetherUtils$CELLUAR_TETHER_STATE)null);
            EasyTetherUtils.trackFunctionEnable(this.mContext, -1L, this.mCallingPkg, this.mLastErrorType);
            this.mLastErrorType = -1;
        }

    }

    /**
     * Publishes service data built by scheduleServiceInfoUpdate. By its log labels, bytes 4 to 8
     * are auto connect, online, offline reason, disable reason and network cap. A non-zero error
     * code from sendBusinessInfo is logged, and nothing else happens.
     */
    public void updateServiceInfo2(Object object) {
        ByteArrayHolder holder = (ByteArrayHolder)object;
        byte[] infoData = holder.data;
        Log.d("EasyTetherFrameworkManager", "service raw data: " + EasyTetherUtils.toHexString(infoData));

        try {
            if (this.mNetworkingManager == null) {
                Log.e("EasyTetherFrameworkManager", "mNetworkingManager is null.");
                return;
            }

            BusinessServiceInfo serviceInfo = new BusinessServiceInfo();
            serviceInfo.setServiceName("LyraAccountApService");
            serviceInfo.setServiceData(infoData);
            int errorCode = this.mNetworkingManager.sendBusinessInfo(serviceInfo);
            if (errorCode != 0) {
                Log.e("EasyTetherFrameworkManager", "updateServiceInfo(): add server info fail.");
                return;
            }

            Log.d("EasyTetherFrameworkManager", "updateServiceInfo(): update server info, auto connect " + infoData[4] + " service online " + infoData[5] + " offline reason " + infoData[6] + " disable softap reason " + infoData[7] + " network cap " + infoData[8]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * methodId is an EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD ordinal. Three values are handled here, and
     * every other one becomes a channel via values()[methodId]; an out-of-range id throws and is
     * only logged.
     */
    public void connectHotspotForEasyTether(String deviceId, int methodId) {
        try {
            Log.e("EasyTetherFrameworkManager", "connectHotspotForEasyTether()，method id = " + methodId);
            Message message;
            if (methodId == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_IN_UNAVALIABLE.ordinal()) {
                message = ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.obtainMessage(128);
                ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.sendMessage(message);
            } else if (methodId == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_FORGET_NETWORK.ordinal()) {
                ((EasyTetherCoreManager)this.mCoreService.get()).forgetDevice(deviceId);
            } else if (methodId == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_DISCONNECT_NETWORK.ordinal()) {
                message = ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.obtainMessage(144);
                message.obj = deviceId;
                ((EasyTetherCoreManager)this.mCoreService.get()).forgetDevice(deviceId);
                ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.sendMessage(message);
            } else {
                this.createConnectionChannel(deviceId, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.values()[methodId]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Publishes without delay.
     */
    public void sendServiceInfoUpdate() {
        this.scheduleServiceInfoUpdate(0);
    }

    public void connectHotspotForEasyTether2(String deviceId, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD connectMethod) {
        Log.e("EasyTetherFrameworkManager", "connectHotspotForEasyTether()");

        try {
            this.createConnectionChannel(deviceId, connectMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Off-tablet it builds and posts the service data as message 111, removing any earlier 111 so
     * that only the latest is pending. On a tablet it re-evaluates local support instead. For
     * example, hotspot flag 2 gives an offline reason of 2 and online 0.
     */
    public void scheduleServiceInfoUpdate(int delay) {
        try {
            if (EasyTetherUtils.isNotTablet()) {
                if (this.mCoreService == null || this.mCoreService.get() == null) {
                    Log.d("EasyTetherFrameworkManager", "sendServiceInfoUpdate error coreservice is bull");
                    return;
                }

                byte offlineReason = this.getNetworkCapFlags(((EasyTetherCoreManager)this.mCoreService.get()).getWifiManager(), ((EasyTetherCoreManager)this.mCoreService.get()).getConnectivityManager());
                byte disableSoftApReason = (byte)EasyTetherUtils.getDisableSoftApReason(this.mContext);
                byte networkCap = (byte)EasyTetherUtils.getLocalNetworkCapability2(this.mContext, ((EasyTetherCoreManager)this.mCoreService.get()).getWifiManager(), ((EasyTetherCoreManager)this.mCoreService.get()).getConnectivityManager()).ordinal();
                byte tetherEnableState = (byte)((EasyTetherCoreManager)this.mCoreService.get()).getCelluarTetherEnableState();
                byte autoConnect = 1;
                byte serviceOnline = (byte)(offlineReason == 0 ? 1 : 0);
                // Auto connect is advertised as 1 only when the setting is on, the local network
                // is cellular and no P2P link exists, and as 2 otherwise.
                if (!EasyTetherUtils.isAutoConnectEnabled(this.mContext) || networkCap != EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_CELLULAR.ordinal() || ((EasyTetherCoreManager)this.mCoreService.get()).mP2pConnected) {
                    autoConnect = 2;
                }

                if (((EasyTetherCoreManager)this.mCoreService.get()).isSecureSpaceActive() || !((EasyTetherCoreManager)this.mCoreService.get()).mCloudEasyTetherEnabled) {
                    Log.d("EasyTetherFrameworkManager", "easytether offline in secure space or cloud control not enable.");
                    serviceOnline = 0;
                }

                ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.removeMessages(111);
                byte[] content = EasyTetherUtils.buildServiceInfo(autoConnect, serviceOnline, offlineReason, disableSoftApReason, networkCap, tetherEnableState);
                Message message = ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.obtainMessage(111);
                ByteArrayHolder holder = new ByteArrayHolder(content);
                message.obj = holder;
                ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.sendMessageDelayed(message, (long)delay);
                return;
            }

            this.onLocalStateChange();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends one hostapd info to every waiting channel, clears the list, ends the opening flag and
     * stores the frequency for later replies.
     */
    public void updateSoftApInfoToChannels(int freq, int band) {
        byte[] infoPacket = EasyTetherUtils.buildHostapdInfoMessage(((EasyTetherCoreManager)this.mCoreService.get()).getWifiManager().getSoftApConfiguration(), ((EasyTetherCoreManager)this.mCoreService.get()).isAutoOpenHostapd() ? (byte)1 : 2, (byte)((EasyTetherCoreManager)this.mCoreService.get()).getBatteryLevel(), freq, band);
        for (Channel ch : (List<Channel>) this.mPendingChannels) {
            Log.d("EasyTetherFrameworkManager", "deviceId " + ch.getDeviceId() + " channelId " + ch.getChannelId() + " send softap info.");
            ch.send(this.createPacket(infoPacket));
        }

        this.mPendingChannels.clear();
        this.mIsSoftApOpening = false;
        if (this.mCoreService != null && this.mCoreService.get() != null) {
            ((EasyTetherCoreManager)this.mCoreService.get()).scheduleWifiInfoCheck();
        }

        this.mSoftApFreq = freq;
    }

    /**
     * Stores the negation of its argument. onWifiClientsChanged runs only when the field is false,
     * so passing true enables that processing.
     */
    public void setDiscoveryPaused(boolean paused) {
        this.mIsMonitoringPaused = !paused;
    }

    public void onDestroy() {
        Log.d("EasyTetherFrameworkManager", "onDestroy");
        this.destroyBackendService();
    }

    /**
     * The dialog method records a fixed tag and DEFAULT records the caller's package. Every other
     * method clears the source.
     */
    public void setConnectSource(int pid, int methodId) {
        if (methodId == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG.ordinal()) {
            this.mExpectedCaller = "statusbarconnect";
        } else if (methodId == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_DEFAULT.ordinal()) {
            this.mExpectedCaller = this.resolvePackageName(pid);
        } else {
            this.mExpectedCaller = "";
        }

    }

    /**
     * A tablet disconnects only its current device. A non-tablet disconnects every device with an
     * icon, and each of those disconnects opens an AP_DISCONNECT_NETWORK channel.
     */
    public void reconnectActiveDevices() {
        if (EasyTetherUtils.isTablet() && this.mCurrentDeviceId != null) {
            this.disconnectDevice(this.mCurrentDeviceId);
            return;
        }

        if (EasyTetherUtils.isNotTablet()) {
            for (Map.Entry entry : (Set<Map.Entry>) this.mTetherDevices.entrySet()) {
                this.disconnectDevice((String)entry.getKey());
            }
        }

    }

    public void setReconnecting(boolean reconnecting) {
        this.mIsReconnecting = reconnecting;
    }

    /**
     * A null id falls back to mCurrentDeviceId only while tethering. A tablet with a tethered
     * entry leaves the AP or destroys the P2P channel, frees the lock and reports the disconnect.
     * Any other role with an entry asks the peer to disconnect over a new channel.
     */
    public void disconnectDevice(String deviceId) {
        CelluarTetherDeviceInfo deviceInfo;
        if (deviceId != null || !this.mIsTethering) {
            deviceInfo = (CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId);
        } else {
            deviceInfo = (CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(this.mCurrentDeviceId);
        }

        if (deviceInfo != null && (deviceInfo.getState() == EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_CELLUAR.ordinal() || deviceInfo.getState() == EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_WIFI.ordinal()) && EasyTetherUtils.isTablet()) {
            if (this.mIsApMode) {
                ((EasyTetherCoreManager)this.mCoreService.get()).updateWifiInfo(((EasyTetherCoreManager)this.mCoreService.get()).getConnectedSsid(), true);
                Log.d("EasyTetherFrameworkManager", "disconnect from AP");
            } else if (this.mTetheringChannelId > 0) {
                this.mChannelManager.destroyChannel(this.mTetheringChannelId);
                Log.d("EasyTetherFrameworkManager", "disconnect from P2P ");
            } else {
                Log.d("EasyTetherFrameworkManager", "current is not in tethering....");
            }

            this.stopWifiStateMonitor();
            this.mIsPeerSupported = true;
            this.notifyCellularTetherState(false, deviceInfo.getDeviceId());
        } else if (deviceInfo != null && EasyTetherUtils.isNotTablet()) {
            this.connectHotspotForEasyTether2(deviceId, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_DISCONNECT_NETWORK);
            Log.d("EasyTetherFrameworkManager", "phone positive disconnect celluar shared...");
        }

    }

    public void setRetrying(boolean retrying) {
        this.mIsRetrying = retrying;
    }

    /**
     * Packets are handed to the core manager's handler as message 103 rather than parsed on the
     * calling thread.
     */
    public void onChannelReceive(Channel channel, Packet packet) {
        if (this.mCoreService != null && this.mCoreService.get() != null) {
            ChannelPacketMessage channelMessage = new ChannelPacketMessage(channel, packet);
            Message message = ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.obtainMessage(103);
            message.obj = channelMessage;
            ((EasyTetherCoreManager)this.mCoreService.get()).mHandler.sendMessage(message);
        }

    }

    public CopyOnWriteArrayList getDeviceListeners() {
        return this.mDeviceListener;
    }

    /**
     * For the cellular method it records the first of two fixed system package names found among
     * the uid's packages as the caller.
     */
    public void onPackageChanged(int uid, int methodId) {
        if (methodId == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR.ordinal()) {
            for (String pkg : this.mContext.getPackageManager().getPackagesForUid(uid)) {
                if ("miui.systemui.plugin".equals(pkg) || "com.drariro.service".equals(pkg)) {
                    this.setCallerPackage(pkg);
                    break;
                }
            }
        }

    }

    /**
     * Returns mCelluarDeviceMap, the per-device state map, not the icon map mTetherDevices.
     */
    public ConcurrentHashMap getTetherDevices() {
        return this.mCelluarDeviceMap;
    }

    /**
     * Prefers the current device when it is above UNAVAILABLE. Otherwise it returns any such
     * entry, in the unordered iteration order of ConcurrentHashMap. It returns null when local
     * support is off or no entry qualifies.
     */
    public CelluarTetherDeviceInfo getActiveCelluarDevice() {
        if (!this.mIsLocalSupported) {
            return null;
        } else if (this.mCurrentDeviceId != null && this.mCelluarDeviceMap.get(this.mCurrentDeviceId) != null && ((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(this.mCurrentDeviceId)).getState() > EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal()) {
            Log.d("EasyTetherFrameworkManager", "getCelluarTetherDeviceInfo: " + this.mCurrentDeviceId);
            return (CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(this.mCurrentDeviceId);
        } else {
            for (Map.Entry entry : (Set<Map.Entry>) this.mCelluarDeviceMap.entrySet()) {
                if (((CelluarTetherDeviceInfo)entry.getValue()).getState() > EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal()) {
                    return (CelluarTetherDeviceInfo)entry.getValue();
                }
            }

            return null;
        }
    }

    public int getDeviceState(String deviceId) {
        if (!this.mIsLocalSupported) {
            return EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal();
        } else {
            CelluarTetherDeviceInfo deviceInfo = (CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId);
            return deviceInfo != null ? deviceInfo.getState() : EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal();
        }
    }

    public void setCallerPackage(String pkgName) {
        this.mCallingPkg = pkgName;
    }

    public String getConnectSource() {
        return this.mExpectedCaller;
    }

    public String getActiveDeviceId() {
        return this.mCurrentDeviceId;
    }

    /**
     * Runs only during a tether with a known channel and peer name. It resends the IPv4 DNS list,
     * then restarts P2P tethering on the active interface.
     */
    public void resendTetherInfo() {
        if (this.mTetheringChannelId > 0 && this.mIsTethering && this.mTetherDeviceName != null) {
            byte[] dnsServers = this.getDnsServersBytes();
            this.mCurrentChannel.send(this.createPacket(EasyTetherUtils.buildBlobPacket(dnsServers)));
            ((EasyTetherCoreManager)this.mCoreService.get()).stopP2pTethering(this.mTetherDeviceName);
            ((EasyTetherCoreManager)this.mCoreService.get()).startP2pTethering(this.mTetherDeviceName, this.getActiveInterfaceName());
        }

    }

    /**
     * Relabels every device with an icon as TETHERED_CELLUAR or TETHERED_WIFI by the local cap. A
     * cap of NONE skips the update.
     */
    public void updateLocalNetworkState() {
        EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP networkCap = EasyTetherUtils.getLocalNetworkCapability2(this.mContext, ((EasyTetherCoreManager)this.mCoreService.get()).getWifiManager(), ((EasyTetherCoreManager)this.mCoreService.get()).getConnectivityManager());
        if (networkCap.ordinal() == EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_NONE.ordinal()) {
            Log.w("EasyTetherFrameworkManager", "current network is null , skip update local network");
        } else {
            EasyTetherUtils$CELLUAR_TETHER_STATE state = EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE;
            if (networkCap.ordinal() == EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_CELLULAR.ordinal()) {
                state = EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_CELLUAR;
            } else if (networkCap.ordinal() == EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_WIFI.ordinal()) {
                state = EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_WIFI;
            }

            for (Map.Entry entry : (Set<Map.Entry>) this.mTetherDevices.entrySet()) {
                this.setDeviceState((String)entry.getKey(), state);
            }

        }
    }

    /**
     * For example, mConnectionTime 5000 and a current time of 7500 return 2500. Before any DEFAULT
     * or dialog connect, the -1 start makes the result the time since boot plus 1.
     */
    public long getConnectElapsed() {
        return SystemClock.elapsedRealtime() - this.mConnectionTime;
    }

    /**
     * Keeps the last IPv4 address of every interface whose display name matches. It returns four
     * zero bytes when nothing matches, and null when the platform gives no interface list.
     */
    public byte[] getIpv4Address(String interfaceName) {
        byte[] ip = new byte[4];

        try {
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
            if (nifs == null) {
                Log.d("EasyTetherFrameworkManager", "getNetworkInterfaces: null");
                return null;
            }

            while(nifs.hasMoreElements()) {
                NetworkInterface nif = nifs.nextElement();
                if (nif.getDisplayName().equals(interfaceName)) {
                    Enumeration<InetAddress> addresses = nif.getInetAddresses();

                    while(addresses.hasMoreElements()) {
                        InetAddress address = addresses.nextElement();
                        if (address instanceof Inet4Address) {
                            ip = address.getAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("EasyTetherFrameworkManager", "getIpAddressString: ");
        }

        return ip;
    }

    /**
     * Returns the first interface whose name contains the text, in enumeration order, or null.
     */
    public String getP2pInterfaceName() {

        try {
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();

            while(nifs.hasMoreElements()) {
                NetworkInterface nif = nifs.nextElement();
                if (nif.getName().contains("p2p0")) {
                    return nif.getName();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sets an explicit state, or with null rederives it from the available flag, giving AVAILABLE
     * for 1 and UNAVAILABLE otherwise. Tethered states set the current device and the tether flag,
     * CONNECTING sets only the current device, and any other explicit state clears the tether
     * flag. The core manager receives UNAVAILABLE while local support is off.
     */
    public void setDeviceState(String deviceId, EasyTetherUtils$CELLUAR_TETHER_STATE stateEnum) {
        if (EasyTetherUtils.isNotTablet() && this.mCelluarDeviceMap.get(deviceId) == null) {
            this.mCelluarDeviceMap.put(deviceId, new CelluarTetherDeviceInfo(deviceId, (String)null));
        }

        int state;
        if (stateEnum != null) {
            ((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId)).setState(stateEnum.ordinal());
            if (stateEnum != EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_WIFI && stateEnum != EasyTetherUtils$CELLUAR_TETHER_STATE.TETHERED_CELLUAR) {
                if (stateEnum == EasyTetherUtils$CELLUAR_TETHER_STATE.CONNECTING) {
                    this.mCurrentDeviceId = deviceId;
                } else {
                    this.mIsTethering = false;
                }
            } else {
                this.mCurrentDeviceId = deviceId;
                this.mIsTethering = true;
            }
        } else {
            state = ((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId)).getAvailableFlag();
            ((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId)).setState(state == 1 ? EasyTetherUtils$CELLUAR_TETHER_STATE.AVAILABLE.ordinal() : EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal());
        }

        if (this.mIsLocalSupported) {
            state = ((CelluarTetherDeviceInfo)this.mCelluarDeviceMap.get(deviceId)).getState();
        } else {
            state = EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal();
        }

        Log.d("EasyTetherFrameworkManager", "deviceID: " + deviceId + ", state = " + state);
        ((EasyTetherCoreManager)this.mCoreService.get()).sendAccessPointMessage(deviceId, state);
    }

    /**
     * A null id falls back to mCurrentDeviceId. It returns null without a networking manager or a
     * known device.
     */
    public String getDeviceName(String deviceId) {
        if (deviceId == null) {
            deviceId = this.mCurrentDeviceId;
        }

        if (this.mNetworkingManager != null) {
            TrustedDeviceInfo deviceInfo = this.mNetworkingManager.getTrustedDevice(deviceId);
            if (deviceInfo != null) {
                return deviceInfo.getDeviceName();
            }
        }

        return null;
    }

    /**
     * Sets bit 1 when the backend setting is off, bit 2 when the hotspot is open and bit 4 when
     * there is no network to share. For example, an open hotspot with no network gives 6. A result
     * of 0 marks the service online in scheduleServiceInfoUpdate.
     */
    public byte getNetworkCapFlags(WifiManager wifiManager, ConnectivityManager connectivityManager) {
        byte flag = 0;

        try {
            if (!EasyTetherUtils.isBackendTetherSettingsEnabled(this.mContext)) {
                Log.d("EasyTetherFrameworkManager", "The Lyra Backend Service is closed");
                flag = (byte)(flag | 1);
            }

            boolean isHotspotOpen = wifiManager.isWifiApEnabled();
            if (isHotspotOpen) {
                Log.d("EasyTetherFrameworkManager", "Hotspot is open.");
                flag = (byte)(flag | 2);
            }

            EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP networkCap = EasyTetherUtils.getLocalNetworkCapability2(this.mContext, wifiManager, connectivityManager);
            if (networkCap == EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_NONE) {
                Log.d("EasyTetherFrameworkManager", "No available network to share.");
                flag = (byte)(flag | 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }
}
