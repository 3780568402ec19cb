/*
 * Coroutine dispatcher that runs work on an Android Handler, with delays and timeouts posted to
 * the same handler. Each non-immediate instance builds an immediate twin in its constructor. The
 * twin refers to itself, so getImmediate always returns the same object and construction nests
 * only one level. The plain instance posts every block.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import app.checks.ChecksMarker;
import app.lang.UnitValue;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;

public final class HandlerContext extends BaseDispatcher implements Delay {

    private final Handler handler;
    private final String name;
    private final boolean immediate;

    /**
     * Holds this for the immediate variant and the twin built below otherwise; _immediate2 keeps
     * the same reference in a final field.
     */
    private volatile HandlerContext _immediate;

    private final HandlerContext _immediate2;

    private HandlerContext(Handler handler, String name, boolean immediate) {
        super(null);
        this.handler = handler;
        this.name = name;
        this.immediate = immediate;
        // Setting the field to this first is what stops the twin's own constructor from building
        // yet another twin.
        this._immediate = immediate ? this : null;
        HandlerContext handlerContext = this._immediate;
        if (handlerContext == null) {
            handlerContext = new HandlerContext(handler, name, true);
            this._immediate = handlerContext;
            UnitValue unit = UnitValue.INSTANCE;
        }
        this._immediate2 = handlerContext;
    }

    // Default-argument constructor: bit 2 of the mask leaves the name unset.
    public HandlerContext(Handler handler, String name, int mask, ChecksMarker marker) {
        // The marker is ignored; for example, mask 3 gives a null name because 3 & 2 is 2, while
        // mask 1 keeps the given name.
        this(handler, (mask & 2) != 0 ? null : name);
    }

    public HandlerContext(Handler handler, String name) {
        this(handler, name, false);
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        handler.post(block);
    }

    // The immediate twin runs the block in place when already on the handler's looper.
    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        return !immediate || Looper.myLooper() != handler.getLooper();
    }

    @Override
    public HandlerContext getImmediate() {
        return _immediate2;
    }

    @Override
    public void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation<? super Unit> continuation) {
        // The post already puts the block on the handler's thread, so resumeUndispatched resumes
        // there without a second dispatch.
        Runnable block = () -> continuation.resumeUndispatched(this, Unit.INSTANCE);
        handler.postDelayed(block, timeMillis);
        // Cancelling the continuation unposts the pending runnable so a cancelled coroutine is not
        // resumed.
        continuation.invokeOnCancellation(cause -> {
            handler.removeCallbacks(block);
            return Unit.INSTANCE;
        });
    }

    @Override
    public DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
        handler.postDelayed(block, timeMillis);
        // Disposing the returned handle unposts the block if it has not run yet.
        return () -> handler.removeCallbacks(block);
    }

    @Override
    public Object delay(long time, Continuation<? super Unit> continuation) {
        return Delay.DefaultImpls.delay(this, time, continuation);
    }
}
