/*
 * Subclasses supply how to bind and what to call, and invoke ties the two together. It binds with
 * this object as the connection and blocks on a one-shot latch until onServiceConnected stores the
 * binder. It then calls invokeRemoteMethod and, once the bind has succeeded, unbinds on every
 * path. Every failure returns null: a refused bind, a 30-second timeout, a binder cleared before
 * the check, an interruption or a RemoteException. A null result therefore cannot be told apart
 * from a failure.
 */
package com.xiaomi.micloudsdk.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds a remote service, calls one method on its binder and unbinds. It waits for the binding,
 * so it must not run on the main thread (where the binding is delivered): there it returns null.
 */
public abstract class RemoteMethodInvoker<T> implements ServiceConnection {
    private static final String TAG = "RemoteMethodInvoker";
    private static final long BIND_TIMEOUT_MS = 30000;
    private final Context mContext;
    private final CountDownLatch mConnected = new CountDownLatch(1);
    /**
     * volatile because the binder is stored by the binding callback but read by the thread running
     * invoke.
     */
    private volatile IBinder mService;

    public RemoteMethodInvoker(Context context) {
        mContext = context;
    }

    protected abstract boolean bindService(Context context, ServiceConnection connection);

    protected abstract T invokeRemoteMethod(IBinder binder) throws RemoteException;

    public T invoke() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "invoke: not on the main thread");
            return null;
        }
        // When bindService returns false, nothing was bound, so the return happens before the try
        // and unbindService is skipped.
        if (!bindService(mContext, this)) {
            Log.w(TAG, "invoke: bind failed");
            return null;
        }
        try {
            // The latch counts down once and never resets, so a second invoke on the same instance
            // passes the wait at once with whatever binder is stored.
            if (!mConnected.await(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS) || mService == null) {
                return null;
            }
            return invokeRemoteMethod(mService);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up this thread still sees the
            // interruption.
            Thread.currentThread().interrupt();
            return null;
        } catch (RemoteException e) {
            Log.w(TAG, "invoke: " + e);
            return null;
        } finally {
            mContext.unbindService(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = service;
        mConnected.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The latch is left alone here, so a disconnect before any connection leaves invoke
        // waiting until the timeout.
        mService = null;
    }
}
