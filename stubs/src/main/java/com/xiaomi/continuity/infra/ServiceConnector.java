package com.xiaomi.continuity.infra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import b1.ServiceConnectionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the continuity SDK's infra ServiceConnector (outside code, not served by any
 * registry). Impl binds the given intent on the first job, with connection callbacks on
 * getHandler's looper, turns the binder into the service interface with getTag, runs queued jobs
 * on that looper once connected, and tells the
 * callback of connection, disconnection and binder death.
 */
public interface ServiceConnector<T extends IInterface> extends b1.ServiceConnector<T> {

    abstract class Impl<T extends IInterface> implements ServiceConnector<T>, ServiceConnection {
        private final Context context;
        private final Intent intent;
        private final int bindFlags;
        private final List<Runnable> pending = new ArrayList<>();
        private ServiceConnectionCallback callback;
        private T service;
        private IBinder binder;
        private boolean binding;
        private final IBinder.DeathRecipient deathRecipient = this::onBinderDied;

        public Impl(Context context, Intent intent, int bindFlags, Object userId) {
            this.context = context;
            this.intent = intent;
            this.bindFlags = bindFlags;
        }

        public abstract T getTag(IBinder binder);

        public Handler getHandler() {
            return new Handler(Looper.getMainLooper());
        }

        /** Milliseconds a job may wait for the connection; -1 waits without a limit. */
        public long getTimeout() {
            return -1L;
        }

        @Override
        public void setCallback(ServiceConnectionCallback callback) {
            this.callback = callback;
        }

        @Override
        public <R> Future<R> callService(Job<T, R> job) {
            CompletableFuture<R> future = new CompletableFuture<>();
            Runnable run = () -> {
                try {
                    future.complete(job.call(service));
                } catch (Throwable e) {
                    future.completeExceptionally(e);
                }
            };
            synchronized (this) {
                if (service != null) {
                    getHandler().post(run);
                    return future;
                }
                pending.add(run);
                if (!binding) {
                    binding = context.bindService(intent, Context.BIND_AUTO_CREATE | bindFlags, getHandler()::post, this);
                    if (!binding) {
                        pending.remove(run);
                        future.completeExceptionally(new IllegalStateException("cannot bind " + intent));
                    }
                }
            }
            long timeout = getTimeout();
            return timeout < 0 ? future : future.orTimeout(timeout, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            List<Runnable> jobs;
            T connected = iBinder != null ? getTag(iBinder) : null;
            synchronized (this) {
                binder = iBinder;
                service = connected;
                binding = false;
                jobs = new ArrayList<>(pending);
                pending.clear();
            }
            if (iBinder != null) {
                try {
                    iBinder.linkToDeath(deathRecipient, 0);
                } catch (Exception e) {
                    // The binder is already dead; jobs still get their answer.
                }
            }
            if (callback != null && connected != null) {
                callback.onServiceConnected(connected);
            }
            Handler handler = getHandler();
            for (Runnable job : jobs) {
                handler.post(job);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            T lost;
            synchronized (this) {
                lost = service;
                service = null;
            }
            if (callback != null) {
                callback.onServiceDisconnected(lost);
            }
        }

        private void onBinderDied() {
            synchronized (this) {
                service = null;
                binder = null;
            }
            if (callback != null) {
                callback.onBinderDied();
            }
        }

        @Override
        public void unbind() {
            T lost;
            synchronized (this) {
                if (service == null && !binding) {
                    return;
                }
                lost = service;
                if (binder != null) {
                    binder.unlinkToDeath(deathRecipient, 0);
                }
                service = null;
                binder = null;
                binding = false;
            }
            context.unbindService(this);
            if (callback != null) {
                callback.onServiceDisconnected(lost);
            }
        }
    }
}
