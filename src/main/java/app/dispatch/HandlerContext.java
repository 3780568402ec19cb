package app.dispatch;

import android.os.Handler;

import app.checks.ChecksMarker;
import app.lang.UnitValue;

import kotlinx.coroutines.Delay;

/**
 * Main-thread dispatcher on an Android Handler; it also serves as the scheduling Delay, and each
 * instance keeps a twin that runs immediately.
 */
public final class HandlerContext extends BaseDispatcher implements Delay {

    private final Handler handler;
    private final String name;
    private final boolean immediate;

    private volatile HandlerContext _immediate;

    private final HandlerContext _immediate2;

    private HandlerContext(Handler handler, String name, boolean immediate) {
        super(null);
        this.handler = handler;
        this.name = name;
        this.immediate = immediate;
        // An immediate context is its own twin. A non-immediate one builds a twin with immediate
        // true, so recursion stops one level down.
        this._immediate = immediate ? this : null;
        HandlerContext handlerContext = this._immediate;
        if (handlerContext == null) {
            handlerContext = new HandlerContext(handler, name, true);
            this._immediate = handlerContext;
            UnitValue unit = UnitValue.INSTANCE;
        }
        // Always non-null after construction.
        this._immediate2 = handlerContext;
    }

    // Default-argument constructor: bit 2 of the mask leaves the name unset.
    public HandlerContext(Handler handler, String name, int mask, ChecksMarker marker) {
        this(handler, (mask & 2) != 0 ? null : name);
    }

    public HandlerContext(Handler handler, String name) {
        this(handler, name, false);
    }
}
