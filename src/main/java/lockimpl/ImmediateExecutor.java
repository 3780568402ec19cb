/*
 * Keeps two maps under this object's monitor: every Lock that was required, keyed by name and tag,
 * and the one current holder for each name. A request goes through acquire, which decides under
 * the monitor and then posts the denial, revoke and grant callbacks to the executor.
 * onAcceptUnlock is the exception: it is called directly, inside the monitor. Locks are never
 * removed from locks; release only marks one, and a later requireLock with the same name and tag
 * replaces it.
 */
package lockimpl;

import android.content.Context;

import com.drariro.kit.lock.DrariRoLock;
import com.drariro.kit.lock.DrariRoLockCallback;
import com.drariro.kit.lock.DrariRoRuntimeException;
import com.drariro.kit.lock.LockHolder;
import com.drariro.kit.lock.LockProvider;
import com.drariro.kit.lock.LockStatusListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * The LockProvider that LockProviderFacade hands out. Locks are arbitrated at once in this
 * process: a lock name has at most one holder; a new request asks the holder's callback
 * (onAcceptUnlock) and takes the lock over when it agrees. Callbacks and status listeners run on
 * the given executor.
 */
public class ImmediateExecutor implements LockProvider {
    /**
     * Codes returned by the lock methods and carried by DrariRoRuntimeException.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_DENIED = 1;
    public static final int RESULT_NOT_HOLDER = 2;
    public static final int ERROR_RELEASED = 3;
    public static final int ERROR_NOT_REQUIRED = 4;

    private final Executor callbackExecutor;
    /** Locks by "name\ntag". */
    private final Map<String, Lock> locks = new HashMap<>();
    /** Current holder by lock name. */
    private final Map<String, Lock> holders = new HashMap<>();

    public ImmediateExecutor(Executor callbackExecutor) {
        // A null executor fails here rather than at the first post.
        this.callbackExecutor = Objects.requireNonNull(callbackExecutor);
    }

    @Override
    public synchronized DrariRoLock requireLock(Context context, String lockName, String tag,
            DrariRoLockCallback callback) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(lockName);
        Objects.requireNonNull(tag);
        // For example, name "door" and tag "A" give the key "door\nA".
        String key = lockName + "\n" + tag;
        Lock lock = locks.get(key);
        // A live lock with the same name and tag is returned as it is, and the callback passed on
        // this call is not used.
        if (lock == null || lock.released) {
            lock = new Lock(lockName, tag, callback);
            locks.put(key, lock);
        }
        return lock;
    }

    @Override
    public synchronized DrariRoLock getLock(String lockName, String tag) {
        Lock lock = locks.get(lockName + "\n" + tag);
        // Throws only when the name and tag were never required; a released lock is still
        // returned.
        if (lock == null) {
            throw new DrariRoRuntimeException(ERROR_NOT_REQUIRED, "lock not required: " + lockName);
        }
        return lock;
    }

    private void post(Runnable runnable) {
        callbackExecutor.execute(runnable);
    }

    /** Takes the lock for requester when free, already its own, or given up by the holder. */
    private int acquire(Lock requester) {
        Lock holder;
        synchronized (this) {
            // A released lock cannot request again; it has to be required afresh.
            if (requester.released) {
                throw new DrariRoRuntimeException(ERROR_RELEASED, "lock released: " + requester.uri);
            }
            holder = holders.get(requester.uri);
            // Asking again while already holding returns OK with no callbacks.
            if (holder == requester) {
                return RESULT_OK;
            }
            // A holder with no callback always gives way. Otherwise it is asked with its own name
            // and tag and the requester's tag, and a false answer denies the request.
            if (holder != null && holder.callback != null
                    && !holder.callback.onAcceptUnlock(holder.uri, holder.tag, requester.tag)) {
                Lock denied = requester;
                post(() -> {
                    if (denied.callback != null) {
                        denied.callback.onRequestLockDenied(denied.uri, denied.tag);
                    }
                });
                return RESULT_DENIED;
            }
            // The requester takes the lock here. For example, if A holds "door" and agrees, B
            // becomes the holder; A then gets onBeforeLockRevoke and onLockRevoked, and B gets
            // onLockGranted.
            holders.put(requester.uri, requester);
        }
        // Posted outside the monitor, before the grant notice.
        if (holder != null && holder.callback != null) {
            Lock revoked = holder;
            post(() -> {
                revoked.callback.onBeforeLockRevoke(revoked.uri, revoked.tag);
                revoked.callback.onLockRevoked(revoked.uri, revoked.tag);
            });
        }
        notifyGranted(requester);
        return RESULT_OK;
    }

    private void notifyGranted(Lock granted) {
        // Snapshot taken under the monitor, including the granted lock itself; the listeners run
        // later without it.
        List<Lock> sameName = new ArrayList<>();
        synchronized (this) {
            for (Lock lock : locks.values()) {
                if (lock.uri.equals(granted.uri) && !lock.released) {
                    sameName.add(lock);
                }
            }
        }
        post(() -> {
            if (granted.callback != null) {
                granted.callback.onLockGranted(granted.uri, granted.tag);
            }
            for (Lock lock : sameName) {
                // The listener is held weakly, so one that has been garbage collected is skipped.
                LockStatusListener listener = lock.listener == null ? null : lock.listener.get();
                if (listener != null) {
                    // Every live lock of that name hears who now holds it, through the holder's
                    // tag.
                    listener.onLockGranted(lock.uri, lock.tag, lock.instanceId, granted.tag);
                }
            }
        });
    }

    private synchronized int giveUp(Lock lock) {
        // Only the current holder can give the lock up.
        if (holders.get(lock.uri) != lock) {
            return RESULT_NOT_HOLDER;
        }
        holders.remove(lock.uri);
        return RESULT_OK;
    }

    private final class Lock implements DrariRoLock {
        final String uri;
        final String tag;
        /**
         * Random per Lock object; LockHolder.identify returns it.
         */
        final String instanceId = UUID.randomUUID().toString();
        final DrariRoLockCallback callback;
        volatile WeakReference<LockStatusListener> listener;
        volatile boolean released;

        Lock(String uri, String tag, DrariRoLockCallback callback) {
            this.uri = uri;
            this.tag = tag;
            this.callback = callback;
        }

        @Override
        public String uri() {
            return uri;
        }

        @Override
        public String tag() {
            return tag;
        }

        @Override
        public int requestLock(long timeoutMs) {
            // Decides on the calling thread; the callbacks still go to the executor.
            return acquire(this);
        }

        @Override
        public void requestTryLock() {
            // Runs acquire on the executor. The caller learns the outcome only through the
            // callbacks.
            post(() -> acquire(this));
        }

        @Override
        public void setWeakLockStatusListener(LockStatusListener statusListener) {
            listener = statusListener == null ? null : new WeakReference<>(statusListener);
        }

        @Override
        public int release() {
            // Its result is ignored. A holder that releases frees the name, but no callback is
            // posted.
            giveUp(this);
            released = true;
            return RESULT_OK;
        }

        @Override
        public int requestUnlock() {
            // On success only this lock's own callback hears of it, through onLockRevoked.
            int result = giveUp(this);
            if (result == RESULT_OK && callback != null) {
                post(() -> callback.onLockRevoked(uri, tag));
            }
            return result;
        }

        @Override
        public LockHolder getCurrentLockHolder() {
            Lock holder;
            synchronized (ImmediateExecutor.this) {
                holder = holders.get(uri);
            }
            // Empty strings mean no one holds the lock. The values are copied now, so the
            // LockHolder returned does not follow later changes.
            String holderTag = holder == null ? "" : holder.tag;
            String holderId = holder == null ? "" : holder.instanceId;
            return new LockHolder() {
                @Override
                public String tag() {
                    return holderTag;
                }

                @Override
                public String identify() {
                    return holderId;
                }
            };
        }

        @Override
        public boolean isReleased() {
            return released;
        }
    }
}
