/*
 * Resting state of the unlock state machine. On entry it clears queued timeouts and handles at
 * most one deferred request. When the manager is ready, a pending authorization is replayed,
 * otherwise a pending authentication. When not ready, a pending authorization is discarded and
 * failure property 4 sent. In idle, authentication, authorization and refresh requests start their
 * work, arm a timeout and move to BusyState.
 */
package unlock;

import android.os.Message;
import android.util.Log;

import com.android.internal.util.State;

class IdleState
  extends State
{
  final UnlockStateMachine stateMachine;
  
  IdleState(UnlockStateMachine stateMachine)
  {
    this.stateMachine = stateMachine;
  }
  
  public void enter()
  {
    try {
      Log.d("UnlockPropertyV2", "Current is Enter IDLE");
      // Stale timeouts from the last busy period are removed so they cannot arrive during a later
      // busy period and end it early.
      UnlockStateMachine.removeMessages(this.stateMachine, 101);
      UnlockStateMachine.removeMessages(this.stateMachine, 102);
      UnlockStateMachine.removeMessages(this.stateMachine, 103);
    if ((UnlockPropertyV2.isReady(this.stateMachine.manager) == true) && (this.stateMachine.pendingAuthorCount != 0)) {
      Log.d("UnlockPropertyV2", "pending author");
      // The replay is queued as a new TRY_AUTHOR message and handled after enter returns, by which
      // time the slot below is cleared.
      this.stateMachine.sendTryAuthor(this.stateMachine.pendingAuthorData);
      this.stateMachine.pendingAuthorCount = 0;
      this.stateMachine.pendingAuthorData = null;
     } else if ((UnlockPropertyV2.isReady(this.stateMachine.manager) == true) && (this.stateMachine.pendingAuthenCount != 0)) {
         Log.d("UnlockPropertyV2", "pending authen");
          this.stateMachine.sendTryAuthen();
          this.stateMachine.pendingAuthenCount = 0;
         } else if ((UnlockPropertyV2.isReady(this.stateMachine.manager) == false) && (this.stateMachine.pendingAuthorCount != 0)) {
                Log.d("UnlockPropertyV2", "discard pending author");
                this.stateMachine.pendingAuthorCount = 0;
                this.stateMachine.pendingAuthorData = null;
                this.stateMachine.manager.sendProperty(new byte[] { 4 });
              } else if (UnlockPropertyV2.isReady(this.stateMachine.manager) == false) {
                  // When not ready this only empties the authorization slot; a pending
                  // authentication count is left as it is.
                  this.stateMachine.pendingAuthorCount = 0;
                  this.stateMachine.pendingAuthorData = null;
                }
      } catch (Exception arg1) {
        Log.e("UnlockPropertyV2", "error when Idle" + arg1);
      }

  }
  
  public boolean processMessage(Message msg)
  {
    try {
      Log.d("UnlockPropertyV2", "Current is Idle " + this.stateMachine.messageName(msg.what));
      switch (msg.what)
      {
      case 106:
        // The 1 s authentication timeout is queued before moving to busy; there it ends the
        // attempt unless an authorization is running.
        this.stateMachine.sendAuthenTimeout();
        UnlockPropertyV2.isAuthenticatedReady(this.stateMachine.manager);
        this.stateMachine.transitionTo(this.stateMachine.getBusyState(this.stateMachine));
        return true;
      case 107:
        this.stateMachine.transitionTo(this.stateMachine.getBusyState(this.stateMachine));
        Log.e("UnlockPropertyV2", "refresh " + UnlockPropertyV2.getRetryCount(this.stateMachine.manager));
        // With a limit of, say, 2, refreshes run at counts 0, 1 and 2. A fourth request moves to
        // busy without a refresh and without the 2 s timeout.
        if (UnlockPropertyV2.getRetryCount(this.stateMachine.manager) <= UnlockPropertyV2.getMaxRetry(this.stateMachine.manager))
        {
          Log.e("UnlockPropertyV2", "start refresh " + UnlockPropertyV2.getRetryCount(this.stateMachine.manager));
          this.stateMachine.manager.peripheral.setFeatureFlags(1);
          this.stateMachine.manager.peripheral.refreshCache();
          UnlockPropertyV2.setRetryCount(this.stateMachine.manager, UnlockPropertyV2.getRetryCount(this.stateMachine.manager) + 1);
          UnlockStateMachine.removeMessages(this.stateMachine, 101);
          UnlockStateMachine.removeMessages(this.stateMachine, 102);
          this.stateMachine.sendRefreshTimeout();
          return true;
        }
        return true;
      // A late timeout arriving in idle only clears the authoring flag.
      case 101:
      case 102:
            this.stateMachine.authoring = false;
        return true;
      case 105:
            this.stateMachine.authoring = true;
            byte[] authorData = (byte[])msg.obj;
            Log.d("UnlockPropertyV2", "author !!!");
          UnlockPropertyV2.authorWithStateMachine(this.stateMachine.manager, authorData);
          this.stateMachine.transitionTo(this.stateMachine.getBusyState(this.stateMachine));
          this.stateMachine.sendAuthorTimeout();
        return true;
      }
    } catch (Exception ex) {
      Log.e("UnlockPropertyV2", "error when to processMessage" + ex);
      return false;
    }
    return false;
  }
}
