/*
 * Abstract base for main-thread coroutine dispatchers that also provide delays; its marker
 * constructor ignores its argument.
 */
package app.dispatch;

import app.checks.ChecksMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class BaseDispatcher extends MainCoroutineDispatcher implements Delay {

    public BaseDispatcher(ChecksMarker marker) {
        this();
    }

    private BaseDispatcher() {
    }

}
