/*
 * Busy state of the unlock state machine while authorization, authentication or a cache refresh
 * runs. Timeouts and finish messages return it to idle, but authentication finish is ignored while
 * the authoring flag marks an authorization in progress. A second authorization request goes into
 * the machine's single pending slot for IdleState.enter to replay, and a further one is rejected.
 * Authentication and refresh requests are dropped while busy.
 */
package unlock;

import android.os.Message;
import android.util.Log;

import com.android.internal.util.State;

class BusyState
  extends State
{
  final UnlockStateMachine stateMachine;
  
  BusyState(UnlockStateMachine stateMachine)
  {
    this.stateMachine = stateMachine;
  }
  
  public void enter()
  {
    Log.d("UnlockPropertyV2", "Current is Enter Busy");
  }
  
  public boolean processMessage(Message msg)
  {
    try {
        Log.e("UnlockPropertyV2", "Current is Busy " + this.stateMachine.messageName(msg.what));
        switch (msg.what)
          {
          // Authorization timed out after 25 s, so the manager gets property 4, the same failure
          // code AuthorCallback sends for a rejection. Authoring is cleared before going idle.
          case 101:
              this.stateMachine.manager.sendProperty(new byte[]{4});
              this.stateMachine.authoring = false;
              this.stateMachine.transitionTo(this.stateMachine.getIdleState(this.stateMachine));
              break;
          case 102:
              if (this.stateMachine.authoring == false) {
                  this.stateMachine.transitionTo(this.stateMachine.getIdleState(this.stateMachine));
              }
              break;
          // The refresh timeout fires 2 s after a refresh started. Services are rediscovered and
          // the flags recording notification registration are cleared. A 5 s discovery timeout
          // then ends the busy state.
          case 103:
              this.stateMachine.manager.peripheral.discoverServices2();
              UnlockPropertyV2.setAuthWritten(this.stateMachine.manager, false);
              UnlockPropertyV2.setAuthorWritten(this.stateMachine.manager, false);
              this.stateMachine.sendMessageDelayed(104, 5000L);
              break;
          case 104:
          case 109:
              if (this.stateMachine.authoring == true) {
                  this.stateMachine.authoring = false;
              }
              this.stateMachine.transitionTo(this.stateMachine.getIdleState(this.stateMachine));
              break;
          case 105:
              if (this.stateMachine.pendingAuthorCount != 0) {
                Log.e("UnlockPropertyV2", "ERROR !!!!! too many author request!!!!");
                return true;
               }
              if (this.stateMachine.authoring == false) {
                  this.stateMachine.authoring = true;
                  byte[] authorData = (byte[])msg.obj;
                  Log.d("UnlockPropertyV2", "author !!!");
                  UnlockPropertyV2.authorWithStateMachine(this.stateMachine.manager, authorData);
                  this.stateMachine.sendAuthorTimeout();
             } else {
                    // keep one request to run once the machine is idle again
                    this.stateMachine.pendingAuthorCount = 1;
                    this.stateMachine.pendingAuthorData = (byte[])msg.obj;
                 }
              break;
          case 106:
              break;
          case 107:
              Log.d("UnlockPropertyV2", "refresh can not be done in busy");
              break;
          case 108:
              if (this.stateMachine.authoring == true) {
                  Log.d("UnlockPropertyV2", "current is authoring!!!");
            } else {
                      this.stateMachine.transitionTo(this.stateMachine.getIdleState(this.stateMachine));
                }
              break;
          default:
              // Unhandled messages return false, so the base state machine treats them as not
              // handled here.
              return false;
          }
          return true;
        } catch (Exception ex) {
          Log.e("UnlockPropertyV2", "error when processMessage busy " + ex);
        }
      return false;
  }
}
