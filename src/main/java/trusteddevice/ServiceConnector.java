/*
 * Keeps a lazily bound connection to a remote service and runs caller functions against its
 * interface. Calls go through runOnService, which queues work on one shared single-thread
 * executor. The queued task binds on demand, waiting up to four seconds for setBinder to signal,
 * then applies the function to the current interface and routes failures to an error callback.
 * setBinder and onBinderDied share the service field and a condition under bindLock's lock. A new
 * binder is linked for death notification and converted by the stub factory, while a death or an
 * error clears it and notifies the client's DeathRecipient.
 */
package trusteddevice;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;

import com.xiaomi.continuity.netbus.DebugFlags;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.function.Supplier;

import ipc.MainThreadExecutor;
import logging.Logger;

public final class ServiceConnector {

    /**
     * One worker thread, shared by all connectors, serializes every service call and bind. When
     * 128 tasks are queued, the oldest queued one is dropped; a dropped FutureTask never runs, so
     * its caller waits out the 3-second get and receives the default.
     */
    private static final Executor EXECUTOR = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(128, true), new ThreadPoolExecutor.DiscardOldestPolicy());

    private static final Long BIND_TIMEOUT_SECONDS = 4L;
    private final Intent intent;
    private final Context context;
    private final IBinder.DeathRecipient deathRecipient = this::onBinderDied;
    private final BinderInterfaceFactory stubFactory;
    private final IBinder.DeathRecipient clientDeathRecipient;
    private final LockState bindLock;
    private final String serviceKey;
    private IInterface service;
    private ServiceConnection serviceConnection;
    private MainThreadExecutor callbackHandler = null;
    private Handler handler = null;



    public ServiceConnector(Context context, Intent intent, String serviceKey, BinderInterfaceFactory stubFactory, IBinder.DeathRecipient clientDeathRecipient) {

        Objects.requireNonNull(context);
        Objects.requireNonNull(intent);
        Objects.requireNonNull(serviceKey);
        Objects.requireNonNull(stubFactory);
        Objects.requireNonNull(clientDeathRecipient);

        // Runs before any field is assigned, so handler is still null and each connector starts
        // its own HandlerThread.
        initHandler();

        // The application context outlives any Activity that is passed in, so the binding is not
        // tied to it.
        this.context = context.getApplicationContext();
        this.intent = intent;
        this.serviceKey = serviceKey;
        this.stubFactory = stubFactory;
        this.clientDeathRecipient = clientDeathRecipient;
        bindLock = new LockState();
        this.serviceConnection = new BinderConnection(this);

    }

    public static String getServiceKey(ServiceConnector connector) {
        return connector.serviceKey;
    }

    public static void notifyBinderDied(ServiceConnector connector) {
        connector.onBinderDied();
    }

    private void onBinderDied() {
        IInterface remote = getService();
        // Only a live service triggers cleanup, so repeated death or error reports after the first
        // do not call the client's recipient again.
        if (remote != null) {
            try {
                remote.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (NoSuchElementException e) {
                // death recipient has already been released
                Logger.debug(serviceKey, "death recipient already released");
            }
           // Clearing the service also signals the bind condition, which wakes any thread waiting
           // in bindService.
           setBinder(null);
            this.clientDeathRecipient.binderDied();
        }
    }


    private void bindService() throws InterruptedException {
        Logger.info(serviceKey, "binderService()");
        LockState.getLock(bindLock).lock();
        // The ready flag keeps one bindService request in flight. A thread arriving while it is
        // set skips the request and only waits on the condition.
        if (!LockState.isReady(bindLock)) {
            LockState.setReady(bindLock, true);
            int flags = Context.BIND_AUTO_CREATE | DebugFlags.getDefaultValue();
            this.context.bindService(intent, flags, callbackHandler, serviceConnection);
        }
        try {
            // await releases the lock while waiting, which lets setBinder acquire it and signal. A
            // false result after four seconds is only logged, and the caller then finds the
            // service still null.
            boolean isOk = LockState.getCondition(bindLock).await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!isOk) {
                Logger.warn(serviceKey, "bind service timeout");
            }
        } finally {
            // Resetting the flag lets the next caller issue a fresh bindService if this attempt
            // produced no binder.
            LockState.setReady(bindLock, false);
            LockState.getLock(bindLock).unlock();
        }
    }

    private IInterface getService() {
        LockState.getLock(bindLock).lock();
        try {
            return this.service;
        } finally {
            LockState.getLock(bindLock).unlock();
        }
    }

    private void handleError(Exception exception) {
        Logger.error(serviceKey, exception.getMessage(), exception);
        onBinderDied();
    }
    
    /**
     * func receives the raw IInterface. A failed bind or any exception from func goes to callback,
     * after which defaultVal supplies the result, or null when no supplier is given.
     */
    private Object invokeService(ErrorCallback callback,Function func, Supplier defaultVal){
        IInterface remote = getService();
        try {
            if (remote == null) {
                bindService();
                remote = getService();
            }
            if (remote != null) {
                return func.apply(remote);
            } else {
                callback.onError(new RuntimeException("service is null,bind failed"));
            }
        } catch (Exception exception) {
            callback.onError(exception);
        }
        if (defaultVal != null) {
            return defaultVal.get();
        }
        return null;
    }

    private void ensureBound() {
        IInterface remote = getService();
        try {
            if (remote == null) {
                bindService();
                remote = getService();
            }
            if (remote == null) {
                handleError(new RuntimeException("service is null,bind failed"));
            }
        } catch (Exception exception) {
            handleError(exception);
        }
    }

    private void initHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("ServiceExecutorHandler");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        // This executor, built on the handler thread's looper, is the one given to bindService for
        // connection callbacks.
        callbackHandler = new MainThreadExecutor(handler.getLooper());
    }

    public <T> Object execute(Function<T, ?> func) {
        // Uses handleError as the error callback, so any failure drops the binding and notifies
        // the client recipient, and null is returned.
        return runOnService(func, this::handleError, null);
    }

    public Object runOnService(Function func, ErrorCallback onError, Supplier defaultVal) {
        Objects.requireNonNull(func);
        Objects.requireNonNull(onError);
        Callable run = ()->invokeService(onError, func, defaultVal);
        FutureTask task = new FutureTask(run);
        EXECUTOR.execute(task);
        try{
            // Waits 3 seconds, one less than the bind timeout, so a first call whose bind is slow
            // can return the default while its task keeps running on the executor. Interruption,
            // timeout and exceptions escaping invokeService also yield the default or null.
            return task.get(3, TimeUnit.SECONDS);
        }catch (ExecutionException|InterruptedException|TimeoutException e){
            e.printStackTrace();
            if (defaultVal != null) {
                return defaultVal.get();
            }
            return null;
        }
    }


    public <T> Object callService(Function<T, ?> func, Supplier defaultVal) {
        return runOnService(func, this::handleError, defaultVal);
    }


    /**
     * Starts a bind on the shared executor without waiting; failures are reported through
     * handleError.
     */
    public void bindAsync() {
        Runnable task = this::ensureBound;
        EXECUTOR.execute(task);
    }

    public void setBinder(IBinder binder) {
        LockState.getLock(bindLock).lock();
        try {
            if (binder != null) {
                // linkToDeath comes first. If the binder is already dead it throws, handleError
                // runs, and the new binder is not stored.
                binder.linkToDeath(deathRecipient, 0);
                IInterface remote = (IInterface) stubFactory.asInterface(binder);
                this.service = remote;
            } else {
                this.service = null;
            }
        } catch (Exception e) {
            handleError(e);
        } finally {
            // Signalled on every outcome, including null and failure, so a thread in bindService
            // stops waiting as soon as any result is known.
            LockState.getCondition(bindLock).signalAll();
            LockState.getLock(bindLock).unlock();
        }

    }
}
