/*
 * Binds to a service in another package through an explicit component intent and turns the
 * returned binder into a ServiceManager proxy with the stub's asInterface. Every Handler it hands
 * out runs on one background HandlerThread, shared by all instances in the process and created
 * lazily on first use. getTimeout returns -1, a value whose handling is left to
 * ServiceConnector.Impl.
 */
package com.xiaomi.continuity;

import continuity.ipc.ServiceManager;
import continuity.ipc.ServiceManagerStub;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.xiaomi.continuity.infra.ServiceConnector;
import com.xiaomi.continuity.netbus.DebugFlags;

public class ContinuityServiceManagerConnector
        extends ServiceConnector.Impl<ServiceManager> {

    /**
     * Volatile so that the unlocked first check in obtainHandlerThread sees a thread that was
     * fully built and published by another caller.
     */
    private static volatile HandlerThread handlerThread;

    public ContinuityServiceManagerConnector(Context context) {
        super(context,
                new Intent().setClassName("com.xiaomi.mi_connect_service",
                        "com.xiaomi.continuity.ContinuityServiceManagerService"),
                DebugFlags.getDefaultValue(), null);
    }
    @Override
    public ServiceManager getTag(IBinder iBinder) {
        return ServiceManagerStub.asInterface(iBinder);
    }

    /**
     * Double-checked locking: the thread is created and started inside the lock, so every caller
     * gets the same thread, and it is already started.
     */
    private static HandlerThread obtainHandlerThread() {
        if (ContinuityServiceManagerConnector.handlerThread == null) {
            synchronized (ContinuityServiceManagerConnector.class) {
                if (ContinuityServiceManagerConnector.handlerThread == null) {
                    // The second argument is the thread's priority.
                    HandlerThread thread =
                            new HandlerThread("continuity-service-manager-connector", 0);
                    ContinuityServiceManagerConnector.handlerThread = thread;
                    ContinuityServiceManagerConnector.handlerThread.start();
                }
            }
        }
        return ContinuityServiceManagerConnector.handlerThread;
    }

    @Override
    public Handler getHandler() {
        // A new Handler on each call, but all of them share one looper, so their work runs one at
        // a time on the same thread.
        return new Handler(ContinuityServiceManagerConnector.obtainHandlerThread().getLooper());
    }

    @Override
    public long getTimeout() {
        return -1L;
    }
}
