package com.xiaomi.continuity.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.continuity.ServiceName;

import log.Logger;

import continuity.ipc.TextBuilder;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Process-wide entry point for channels. Calls are delegated to NChannelManager, and service
 * binder death is relayed to callbacks that the app has registered.
 */
public class ChannelManager {
    private static final String TAG = "ContinuityChannel.Manager";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This field is static but set by the constructor, so it holds the connection manager that the
     * singleton was built with.
     */
    private static ContinuityConnectionManager connectionManager;

    private final NChannelManager channelManager;

    /**
     * This is a single Runnable instance so that ManagerDeathListener can remove and repost it,
     * which debounces death notices.
     */
    private final Runnable deathRunnable = () -> notifyDeathCallbacks();

    /**
     * Copy-on-write, so the notify loop iterates over a snapshot even while callbacks are being
     * added or removed.
     */
    private final List deathCallbacks = new CopyOnWriteArrayList();

    private ChannelManager(Context context, ContinuityConnectionManager connectionManager) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(connectionManager);
        this.connectionManager = connectionManager;
        // Only the application context is passed on, so a caller's Activity is not held by the
        // process-wide instance.
        channelManager = new NChannelManager(context.getApplicationContext(), connectionManager);
        connectionManager.addServiceListener(new ManagerDeathListener(this));
    }

    public static Runnable getDeathRunnable(ChannelManager manager) {
        return manager.deathRunnable;
    }

    public static Handler getMainHandler(ChannelManager manager) {
        return manager.mainHandler;
    }

    /**
     * This runs on the main looper through deathRunnable. It is synchronized with register and
     * unregister.
     */
    private synchronized void notifyDeathCallbacks() {
        Logger.debug(TAG, TextBuilder
                .startBuilder("binderDied need notify app.size=")
                .append(deathCallbacks.size()).toString());
        // Each callback is posted as its own main-thread message instead of running inside this
        // loop.
        for (Runnable runnable : (List<Runnable>) deathCallbacks) {
            mainHandler.post(runnable);
        }
    }

    private static ChannelManager instance;

    /**
     * Gets the instance of channel manager.
     */
    public static synchronized ChannelManager getInstance(Context context) {
        // Only the first caller's context is used. Later calls get the existing instance whatever
        // context they pass.
        if (instance == null) {
            ContinuityConnectionManager connectionManager = ContinuityConnectionManager.getInstance(context);
            instance = new ChannelManager(context, connectionManager);
        }
        return instance;
    }
    /**
     * Confirms the channel from the remote device.
     * 确认远端传送来的openChannel的请求。
     *
     * @param channelId 通道id
     * @param confirm 确认结果
     */
    public int confirmChannel(int channelId, int confirm) {
        return channelManager.confirmChannel(channelId, confirm, null);
    }

    /**
     * Creates a channel that connects to a server and a stream after confirmation.
     * 新建一个通道，该通道需要与服务端确认连接成功之后，双端方可支持数据传输。
     *
     * @param sessionId   会话id，不能为空
     * @param serviceName 服务名
     * @param options     Client使用，连接到Server的配置
     * @param listener    是结果
     * @param executor    线程池
     * 任一参数为空时，会抛NullPointerException。
     */
    public int createChannel(String sessionId, ServiceName serviceName,
                             ClientChannelOptions options, ChannelListener listener, Executor executor) {
        Objects.requireNonNull(sessionId);
        Objects.requireNonNull(serviceName);
        Objects.requireNonNull(options);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        // The caller's options are wrapped in the V2 form, because the inner manager only accepts
        // ClientChannelOptionsV2.
        ClientChannelOptionsV2 optionsV2 =  new ClientChannelOptionsV2(options);
        return channelManager.createChannel(sessionId, serviceName, optionsV2,listener,executor);

    }

    /**
     * 关闭通道
     * */
    public int destroyChannel(int channelId) {
        return channelManager.destroyChannel(channelId);
    }

    /**
     * Registers the channel created by server.
     * 注册server端通道监听。
     *
     * @param serviceName 服务名
     * @param options     设置选项
     * @param listener    server的结果监听。
     * @param executor    监听回调的线程池
     */
    public int registerChannelListener(ServiceName serviceName,
                                       ServerChannelOptions options,
                                       ChannelListener listener,
                              Executor executor) {
        Objects.requireNonNull(serviceName);
        Objects.requireNonNull(options);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        Logger.info(TAG, "API接口层调用注册registerChannelListener, serviceName: " +
                serviceName.toMergeString() + ", trustLevel:" + options.getTrustLevel());
        return channelManager.registerChannelListener(serviceName, options,listener, executor);

    }

    /**
     * 注销Server通道监听回调。
     *
     * @param serviceName channel注册服务名，与注册时的参数一致。
     */
    public int unregisterChannelListener(ServiceName serviceName) {
        Objects.requireNonNull(serviceName);
        Logger.info(TAG,"API接口层调用注销unregisterChannelListener, serviceName: " + serviceName);
        return channelManager.unregisterChannelListener(serviceName);

    }

    /**
     * Register death callback
     * @param callback  runnable posted to the main thread when the service binder dies
     */
    public synchronized void registerDeathCallback(Runnable callback) {
        Objects.requireNonNull(callback);
        // Duplicates are ignored, so a callback registered twice still runs once per death, and
        // one unregister call removes it.
        if (!deathCallbacks.contains(callback)) {
            deathCallbacks.add(callback);
        }
        Logger.debug(TAG, TextBuilder.startBuilder("registerDeathCallback.size=")
                .append(deathCallbacks.size()).toString());
    }

    /**
     * Unregister death callback
     * @param callback  runnable posted to the main thread when the service binder dies
     */
    public synchronized void unregisterDeathCallback(Runnable callback) {
        Objects.requireNonNull(callback);
        // Removing a callback that was never registered does nothing.
        deathCallbacks.remove(callback);
        Logger.debug(TAG, "unregisterDeathCallback.size=" + deathCallbacks.size());
    }

}
